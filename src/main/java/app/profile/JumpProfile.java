/*
 * Defines the fixed set of built-in jump profiles, each with a code, a preference key, a localized
 * label and a load factor, and turns a profile code plus an input count into rep targets.
 * buildSets finds the profile by code and passes its load factor to computeReps for nine
 * percentages of the input. It then groups the nine results into three LevelData entries of five
 * reps each. defaultProfiles turns every constant into a Profile with a goal of 2500, which
 * ProfileStore.getAll places ahead of user-made profiles.
 */
package app.profile;

import android.content.Context;

import com.belritor.jump.R;

import app.levels.LevelData;

import java.util.ArrayList;

/**
 * Each constant overrides the four abstract methods declared after the list. Codes are unique
 * across constants, which fromCode and buildSets rely on when they search by code.
 */
public enum JumpProfile {

    /**
     * With a load factor of 0, reps are the plain percentages of the input. buildSets also falls
     * back to this constant for any unknown code.
     */
    MAIN_PROFILE {
        @Override protected float getLoadFactor() { return 0.0f; }
        @Override public int getCode() { return 1; }
        @Override public String getKey() { return "JUMPS"; }
        @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_1); }
    },
    HEEL_TO_TOE {
      @Override protected float getLoadFactor() { return 1.0f; }
      @Override public int getCode() { return 102; }
      @Override public String getKey() { return "JUMPS_2"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_2); }
    },
    SPEED_STEPS {
      @Override protected float getLoadFactor() { return 2.0f; }
      @Override public int getCode() { return 103; }
      @Override public String getKey() { return "JUMPS_3"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_3); }
    },
    HIGH_KNEES {
      @Override protected float getLoadFactor() { return 3.0f; }
      @Override public int getCode() { return 104; }
      @Override public String getKey() { return "JUMPS_4"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_4); }
    },
    SINGLE_FOOT {
      @Override protected float getLoadFactor() { return 10.0f; }
      @Override public int getCode() { return 105; }
      @Override public String getKey() { return "JUMPS_5"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_5); }
    },
    BUTT_KICKS {
      @Override protected float getLoadFactor() { return 4.0f; }
      @Override public int getCode() { return 106; }
      @Override public String getKey() { return "JUMPS_6"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_6); }
    },
    SIDE_STRADDLE {
      @Override protected float getLoadFactor() { return 5.0f; }
      @Override public int getCode() { return 107; }
      @Override public String getKey() { return "JUMPS_7"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_7); }
    },
    FORWARD_STRADDLE {
      @Override protected float getLoadFactor() { return 5.0f; }
      @Override public int getCode() { return 108; }
      @Override public String getKey() { return "JUMPS_8"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_8); }
    },
    DIAGONAL_STRADDLE {
      @Override protected float getLoadFactor() { return 5.0f; }
      @Override public int getCode() { return 109; }
      @Override public String getKey() { return "JUMPS_9"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_9); }
    },
    MUMMY_KICKS {
      @Override protected float getLoadFactor() { return 6.0f; }
      @Override public int getCode() { return 110; }
      @Override public String getKey() { return "JUMPS_10"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_10); }
    },
    LATERAL_MUMMY_KICKS  {
      @Override protected float getLoadFactor() { return 7.0f; }
      @Override public int getCode() { return 111; }
      @Override public String getKey() { return "JUMPS_11"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_11); }
    },
    SKIERS  {
      @Override protected float getLoadFactor() { return 8.0f; }
      @Override public int getCode() { return 112; }
      @Override public String getKey() { return "JUMPS_12"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_12); }
    },
    BELL  {
      @Override protected float getLoadFactor() { return 9.0f; }
      @Override public int getCode() { return 113; }
      @Override public String getKey() { return "JUMPS_13"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_13); }
    },
    SIDE_TO_SIDE {
      @Override protected float getLoadFactor() { return 15.0f; }
      @Override public int getCode() { return 114; }
      @Override public String getKey() { return "JUMPS_14"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_14); }
    },
    CROSS_STEP {
      @Override protected float getLoadFactor() { return 11.0f; }
      @Override public int getCode() { return 115; }
      @Override public String getKey() { return "JUMPS_15"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_15); }
    },
    TWISTERS {
      @Override protected float getLoadFactor() { return 12.0f; }
      @Override public int getCode() { return 116; }
      @Override public String getKey() { return "JUMPS_16"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_16); }
    },
    CRISS_CROSS {
      @Override protected float getLoadFactor() { return 13.0f; }
      @Override public int getCode() { return 117; }
      @Override public String getKey() { return "JUMPS_17"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_17); }
    },
    DOUBLE_UNDERS {
      @Override protected float getLoadFactor() { return 14.0f; }
      @Override public int getCode() { return 118; }
      @Override public String getKey() { return "JUMPS_18"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_18); }
    },
    PLYO_CROSS_STEP {
      @Override protected float getLoadFactor() { return 15.0f; }
      @Override public int getCode() { return 119; }
      @Override public String getKey() { return "JUMPS_19"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_19); }
    },
    SPRINT {
      @Override protected float getLoadFactor() { return 20.0f; }
      @Override public int getCode() { return 120; }
      @Override public String getKey() { return "JUMPS_20"; }
      @Override public String getLabel(Context context) { return context.getString(R.string.def_profile_20); }
    };

    /**
     * Percentage points subtracted from every percentage in computeReps: a factor of 20 turns the
     * 50% level into 30% of the input. Several constants share a value (5, and 15), so those
     * profiles produce identical reps.
     */
    protected abstract float getLoadFactor();

    /**
     * Numeric id used by fromCode and buildSets and stored as the Profile id. It is 1 for
     * MAIN_PROFILE and 102 to 120 for the rest, all below the 1000 from which
     * ProfileStore.createProfile numbers user profiles.
     */
    public abstract int getCode();

    /**
     * Key handed to each built-in Profile in defaultProfiles; user profiles get null in that
     * position instead.
     */
    public abstract String getKey();

    /**
     * Resolves the name from string resources, so it needs a Context and follows the device
     * locale.
     */
    public abstract String getLabel(Context context);

    // percentage of base reduced by the load factor, at least 1, rounded down to a step that grows with the value
    private static int computeReps(int base, int percent, float loadFactor) {
        // The subtraction happens before the division, so the load factor counts in percentage
        // points. The cast truncates toward zero. A result below 1, whether from a low percentage,
        // a large factor or a non-positive base, becomes 1 on the next line.
        int reps = (int) (base * ((percent - loadFactor) / 100.0f));
        if (reps < 1) reps = 1;
        // The steps cascade: a value over 1000 becomes a multiple of 100, which the next two
        // checks leave alone. With base 2500 and factor 0, 50% gives 1250 and then 1200, while 75%
        // gives 1875 and then 1800. With base 250, 50% gives 125 and then 120. With base 36, 75%
        // gives 27 and then 25. Values of 10 or less stay exact.
        if (reps > 1000) reps = 100 * (reps / 100);
        if (reps > 100) reps = 10 * (reps / 10);
        if (reps > 10) reps = 5 * (reps / 5);
        return reps;
    }

    /**
     * Linear search over values(). It returns null when no constant has the code, whereas
     * buildSets substitutes MAIN_PROFILE.
     */
    public static JumpProfile fromCode(int code) {
        for (JumpProfile profile : values()) {
            if (profile.getCode() == code) return profile;
        }
        return null;
    }

    /**
     * An unknown profileCode, such as a user profile id of 1000 or more, silently uses
     * MAIN_PROFILE with load factor 0.
     */
    public static ArrayList<LevelData> buildSets(int profileCode, int input) {
        JumpProfile profile = MAIN_PROFILE;
        for (JumpProfile entry : values()) {
            if (profileCode == entry.getCode()) {
                profile = entry;
                break;
            }
        }
        ArrayList<LevelData> sets = new ArrayList<LevelData>();
        // Nine levels from 50% to 100% of the input, all lowered by the same load factor. For a
        // positive input computeReps never decreases as the percentage grows, so later variables
        // hold equal or larger counts.
        int repsLevel_1_1  = computeReps(input, 50, profile.getLoadFactor());
        int repsLevel_1_2  = computeReps(input, 55, profile.getLoadFactor());
        int repsLevel_1_3  = computeReps(input, 60, profile.getLoadFactor());
        int repsLevel_2_1  = computeReps(input, 65, profile.getLoadFactor());
        int repsLevel_2_2  = computeReps(input, 70, profile.getLoadFactor());
        int repsLevel_2_3  = computeReps(input, 75, profile.getLoadFactor());
        int repsLevel_3_1  = computeReps(input, 80, profile.getLoadFactor());
        int repsLevel_3_2  = computeReps(input, 90, profile.getLoadFactor());
        int repsLevel_3_3  = computeReps(input, 100, profile.getLoadFactor());
        // Each set lists five levels from hardest to easiest, and each set peaks one level higher
        // than the one before: 80% for the first, 90% for the second and 100% for the third. The
        // second LevelData argument is 60, 90 and 120 across the three sets.
        sets.add(new LevelData(new int[]{repsLevel_3_1, repsLevel_2_2, repsLevel_1_3, repsLevel_1_2, repsLevel_1_1}, 60));
        sets.add(new LevelData(new int[]{repsLevel_3_2, repsLevel_3_1, repsLevel_2_2, repsLevel_2_1, repsLevel_1_3}, 90));
        sets.add(new LevelData(new int[]{repsLevel_3_3, repsLevel_3_2, repsLevel_3_1, repsLevel_2_3, repsLevel_2_2}, 120));
        return sets;
    }

    /**
     * Builds a fresh list on each call, in declaration order, using goal 2500 and the constant's
     * own key for every built-in profile.
     */
    static ArrayList<Profile> defaultProfiles(Context context) {
        ArrayList<Profile> profiles = new ArrayList<Profile>();
        for (JumpProfile entry : values()) {
            int code = entry.getCode();
            String label = entry.getLabel(context);
            profiles.add(new Profile(code, label, 2500, entry.getKey(), true));
        }
        return profiles;
    }
}
