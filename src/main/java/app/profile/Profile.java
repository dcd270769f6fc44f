package app.profile;

/**
 * A profile entry. Id, tag and default flag are fixed at construction; name and goal can be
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
    private int goal;

    public Profile(int profileId, String name, int goal, String tag, boolean isDefault)
    {
        this.profileId = profileId;
        this.name = name;
        this.goal = goal;
        this.tag = tag;
        this.isDefault = isDefault;
    }

    public String getName()
    {
        return name;
    }

    public void setGoal(int goal)
    {
        this.goal = goal;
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

    public int getGoal()
    {
        return goal;
    }

    public boolean isDefault()
    {
        return isDefault;
    }
}
