package app.profile;

/**
 * A profile entry. Id, tag and default flag are fixed at construction; name and rank can be
 * changed in place.
 */
public final class Profile
{
    private final int profileId;
    private final String tag;
    /**
     * Default profiles are shown but cannot be renamed or deleted from the profile screen.
     */
    private final boolean isDefault;

    private String name;
    private int rank;

    public Profile(int profileId, String name, int rank, String tag, boolean isDefault)
    {
        this.profileId = profileId;
        this.name = name;
        this.rank = rank;
        this.tag = tag;
        this.isDefault = isDefault;
    }

    public String getName()
    {
        return name;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getProfileId()
    {
        return profileId;
    }

    public String getTag()
    {
        return tag;
    }

    public int getRank()
    {
        return rank;
    }

    public boolean isDefault()
    {
        return isDefault;
    }
}
