/*
 * Stores user-made profiles as one preference string and lists them after the built-in JumpProfile
 * entries. Every change reads the full list with loadAll, edits it in memory and writes it all
 * back with saveAll. A static field also holds the profile chosen as current; it is shared across
 * the process and not persisted here.
 */
package app.profile;

import android.content.Context;

import com.belritor.jump.application.AppPrefs;

import java.util.ArrayList;

public class ProfileStore {

    private static Profile currentProfile;

    public static ArrayList<Profile> getAll(Context context) {
        // Built-ins come first, then user profiles in stored order, and the built-ins are rebuilt
        // on every call.
        ArrayList<Profile> builtIn = JumpProfile.defaultProfiles(context);
        ArrayList<Profile> custom = loadAll(context);
        ArrayList<Profile> result = new ArrayList<Profile>(builtIn);
        result.addAll(custom);
        return result;
    }

    public static void addProfile(Context context, int code, String name, int goal) {
        // Uses the given code as is, unlike createProfile, which computes one.
        Profile profile = new Profile(code, name, goal, null, false);
        ArrayList<Profile> profiles = loadAll(context);
        profiles.add(profile);
        saveAll(context, profiles);
    }

    public static void removeProfile(Context context, Profile target) {
        // The profile's other stored data is deleted first. The list entry is then matched by id
        // and only the first match is removed; with no match, the list is saved unchanged.
        AppPrefs.deleteProfileData(context, target);
        ArrayList<Profile> profiles = loadAll(context);
        for (int i = 0; i < profiles.size(); i++) {
            Profile current = profiles.get(i);
            if (target.getProfileId() == current.getProfileId()) {
                profiles.remove(i);
                break;
            }
        }
        saveAll(context, profiles);
    }

    public static void createProfile(Context context, String name, int goal) {
        // user profile ids start at 1000, above the built-in codes
        int newCode = 1000;
        // The result is one above the largest stored id of 1000 or more. For example, stored ids
        // 1003 and 1000 give 1004, an empty store gives 1000, and removing the top id lets it be
        // handed out again.
        for (Profile entry : loadAll(context)) {
            if (entry.getProfileId() >= newCode) newCode = entry.getProfileId() + 1;
        }
        Profile profile = new Profile(newCode, name, goal, null, false);
        ArrayList<Profile> profiles = loadAll(context);
        profiles.add(profile);
        saveAll(context, profiles);
    }

    // stored as "id_name_goal;" per profile; a ';' in a name is stored as ',' so that it can't
    // split the record
    private static void saveAll(Context context, ArrayList<Profile> profiles) {
        String str = "";
        for (Profile entry : profiles) {
            str += entry.getProfileId();
            str += "_";
            // A ',' written here is read back as ','; the original ';' is not restored.
            str += entry.getName().replace(';', ',');
            str += "_";
            str += entry.getGoal();
            str += ";";
        }
        AppPrefs.putString(context, "user_profiles", str);
    }

    public static void setCurrent(Profile profile) {
        currentProfile = profile;
    }

    public static Profile getCurrent() {
        return currentProfile;
    }

    private static ArrayList<Profile> loadAll(Context context) {
        ArrayList<Profile> result = new ArrayList<Profile>();
        String raw = AppPrefs.getString(context, "user_profiles", "");
        // split drops trailing empty strings, so the final ';' adds no entry; empty middle entries
        // and entries with no '_' are skipped below.
        String[] entries = raw.split(";");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            if ("".equals(entry)) continue;
            if (entry.contains("_")) {
                // the name may itself contain '_': the id ends at the first one, the goal starts after the last one
                int first = entry.indexOf('_');
                int last = entry.lastIndexOf('_');
                // For "1000_my_run_2500" the id is 1000, the name is "my_run" and the goal is
                // 2500.
                int code = Integer.parseInt(entry.substring(0, first));
                String name = entry.substring(first + 1, last);
                int goal = Integer.parseInt(entry.substring(last + 1));
                Profile profile = new Profile(code, name, goal, null, false);
                result.add(profile);
            }
        }
        return result;
    }

    /**
     * Copies name and goal onto the first stored entry with the same id. With no match, the list
     * is rewritten unchanged.
     */
    public static void updateProfile(Context context, Profile profile) {
        ArrayList<Profile> profiles = loadAll(context);
        for (Profile entry : profiles) {
            if (entry.getProfileId() == profile.getProfileId()) {
                entry.setName(profile.getName());
                entry.setGoal(profile.getGoal());
                break;
            }
        }
        saveAll(context, profiles);
    }
}
