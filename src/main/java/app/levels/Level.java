/*
 * Defines twenty ordered levels, each with a number and a title string, and maps a profile's
 * points to a level. scoreFor turns the profile goal into a threshold per level. levelFor walks
 * values() in order and keeps the last level whose threshold does not exceed the points, so
 * thresholds must rise with declaration order. fromNumber looks a level up by its number.
 */
package app.levels;

import app.profile.Profile;

import com.belritor.jump.R;

public enum Level {
	LEVEL1{
		@Override
		public int getNumber(){ return 1; }
		@Override
		public int getTitleRes(){ return R.string.level_1; }
	},
	LEVEL2{
		@Override
		public int getNumber(){ return 2; }
		@Override
		public int getTitleRes(){ return R.string.level_2; }
	},
	LEVEL3{
		@Override
		public int getNumber(){ return 3; }
		@Override
		public int getTitleRes(){ return R.string.level_3; }
	},
	LEVEL4{
		@Override
		public int getNumber(){ return 4; }
		@Override
		public int getTitleRes(){ return R.string.level_4; }
	},
	LEVEL5{
		@Override
		public int getNumber(){ return 5; }
		@Override
		public int getTitleRes(){ return R.string.level_5; }
	},
	LEVEL6{
		@Override
		public int getNumber(){ return 6; }
		@Override
		public int getTitleRes(){ return R.string.level_6; }
	},
	LEVEL7{
		@Override
		public int getNumber(){ return 7; }
		@Override
		public int getTitleRes(){ return R.string.level_7; }
	},
	LEVEL8{
		@Override
		public int getNumber(){ return 8; }
		@Override
		public int getTitleRes(){ return R.string.level_8; }
	},
	LEVEL9{
		@Override
		public int getNumber(){ return 9; }
		@Override
		public int getTitleRes(){ return R.string.level_9; }
	},
	LEVEL10{
		@Override
		public int getNumber(){ return 10; }
		@Override
		public int getTitleRes(){ return R.string.level_10; }
	},
	LEVEL11{
		@Override
		public int getNumber(){ return 11; }
		@Override
		public int getTitleRes(){ return R.string.level_11; }
	},
	LEVEL12{
		@Override
		public int getNumber(){ return 12; }
		@Override
		public int getTitleRes(){ return R.string.level_12; }
	},
	LEVEL13{
		@Override
		public int getNumber(){ return 13; }
		@Override
		public int getTitleRes(){ return R.string.level_13; }
	},
	LEVEL14{
		@Override
		public int getNumber(){ return 14; }
		@Override
		public int getTitleRes(){ return R.string.level_14; }
	},
	LEVEL15{
		@Override
		public int getNumber(){ return 15; }
		@Override
		public int getTitleRes(){ return R.string.level_15; }
	},
	LEVEL16{
		@Override
		public int getNumber(){ return 16; }
		@Override
		public int getTitleRes(){ return R.string.level_16; }
	},
	LEVEL17{
		@Override
		public int getNumber(){ return 17; }
		@Override
		public int getTitleRes(){ return R.string.level_17; }
	},
	LEVEL18{
		@Override
		public int getNumber(){ return 18; }
		@Override
		public int getTitleRes(){ return R.string.level_18; }
	},
	LEVEL19{
		@Override
		public int getNumber(){ return 19; }
		@Override
		public int getTitleRes(){ return R.string.level_19; }
	},
	LEVEL20{
		@Override
		public int getNumber(){ return 20; }
		@Override
		public int getTitleRes(){ return R.string.level_20; }
	};

	/**
	 * Each constant returns its declaration position plus one; scoreFor uses it as the step count,
	 * so rising thresholds depend on it following values() order.
	 */
	public abstract int getNumber();
	public abstract int getTitleRes();

	/**
	 * Threshold score for a level, scaled by the profile goal: LEVEL1 always 0, LEVEL20 exactly
	 * the goal, the rest a rounded twentieth per step floored to a multiple of 10.
	 */
	public static int scoreFor(Level level, Profile profile){
		if(level == LEVEL1){
			return 0;
		}
		if(level == LEVEL20){
			// Not floored to a multiple of 10, unlike the others: with goal 995 LEVEL20 needs 995
			// while LEVEL19 needs round(49.75 × 18) = 896, floored to 890.
			return profile.getGoal();
		}

		// spread the range over 20 levels, rounded down to a multiple of 10
		float slice = profile.getGoal() / 20.0f;
		// With goal 1000, slice is 50, so LEVEL5 gives round(50 * 4) = 200 and LEVEL20 alone
		// reaches the full goal rather than 950.
		int value = Math.round(slice * (level.getNumber() - 1));
		// Integer division floors, so 237 becomes 230; a goal below 200 can leave several low
		// levels at 0.
		return (value / 10) * 10;
	}

	public static Level fromNumber(int number){
		for(Level level : Level.values()){
			if(level.getNumber() == number){
				return level;
			}
		}
		// Null for any number outside 1 to 20, so callers must check before use.
		return null;
	}

	public static Level levelFor(Profile profile, int points){
		// Starts at LEVEL1 so negative points, which break the loop on its first step, still
		// return LEVEL1.
		Level current = LEVEL1;
		for(Level level : Level.values()){
			// Stops at the first threshold above the points: with goal 1000 and 230 points, LEVEL6
			// needs 250, so LEVEL5 is returned. Equal thresholds resolve to the highest such
			// level, so goal 100 and 0 points give LEVEL2.
			if(Level.scoreFor(level, profile) > points){
				break;
			}
			current = level;
		}
		return current;
	}
}
