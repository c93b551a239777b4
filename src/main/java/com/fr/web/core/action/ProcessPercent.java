/*
 * Tracks the progress of a long operation on up to four nested levels and combines them into one
 * whole-number percentage. Level 1 has only a progress value. Levels 2 to 4 each have a total and
 * a progress, and each level divides the share of the level above it. Setting a level's progress
 * resets every deeper level to NOT_SET, so setters should run from the outer level to the inner.
 * setProgress lets callers that may hold a null tracker update it by level number.
 */
package com.fr.web.core.action;

import com.fr.stable.script.CalculatorKey;
import com.fr.write.config.DMLConfig;

/**
 * 记录复杂操作过程的详细百分比，综合描述整个操作进度百分比. 通过n个level来描述一个进度百分比.
 *
 */
public class ProcessPercent {
	/**
	 * ExcelSubmitAction uses this key to put the tracker into the submit parameter map.
	 */
	public static CalculatorKey PERCENT_TAG = DMLConfig.P_TAG;
	
	private static float FULL_PERCENT = 100f;
	
	private static int NOT_SET = -1;
	
	public static final short STAGE_1 = 0;
	public static final short STAGE_2 = 1;
	public static final short STAGE_3 = 2;
	public static int LEVEL_COUNT = 3;
	
	private int level1Progress = NOT_SET;
	
	private int level2Total = NOT_SET, level2Progress = NOT_SET;
	private int level3Total = NOT_SET, level3Progress = NOT_SET;
	private int level4Total = NOT_SET, level4Progress = NOT_SET;
	
	public void setLevel1Progress(int prgs) {
		this.level1Progress = prgs;
		// A new level-1 step makes the deeper counts stale, so they are cleared and getPercent
		// stops adding them until they are set again.
		resetLevel2To4();
	}
	
	public void setLevel2Total(int total) {
		level2Total = total;
	}

	public void setLevel2Progress(int prgs) {
		level2Progress = prgs;
		resetLevel3To4();
	}

	public void setLevel3Total(int total) {
		level3Total = total;
	}

	public void setLevel3Progress(int prgs) {
		level3Progress = prgs;
		resetLevel4();
	}

	public void setLevel4Total(int total) {
		level4Total = total;
	}

	public void setLevel4Progress(int prgs) {
		level4Progress = prgs;
	}
	
	public void resetLevel2To4() {
		level2Total = NOT_SET;
		level2Progress = NOT_SET;
		resetLevel3To4();
	}
	
	public void resetLevel3To4() {
		level3Total = NOT_SET;
		level3Progress = NOT_SET;
		resetLevel4();
	}
	
	public void resetLevel4() {
		level4Total = NOT_SET;
		level4Progress = NOT_SET;
	}
	
	/**
	 * 按各级进度累加得到总百分比，最大为100.
	 */
	public int getPercent(){
		// Example: level1Progress 1 gives 33. With level2Total 4 and level2Progress 2 it adds 2 ×
		// 100 / 12, which is 16, for a total of 49. Adding level3Total 5 and level3Progress 1 adds
		// 100 / 60, truncated to 1, for 50.
		int percent = 0;
		if (level1Progress > NOT_SET) {
			percent += (int)(level1Progress * FULL_PERCENT / LEVEL_COUNT);
			// A deeper level counts only once its total is set. Its progress alone does not count.
			if (level2Total > NOT_SET) {
				percent += (int)(level2Progress * FULL_PERCENT / (LEVEL_COUNT * level2Total));
				if (level3Total > NOT_SET) {
					percent += (int)(level3Progress * FULL_PERCENT / (LEVEL_COUNT * level2Total * level3Total));
					if (level4Total > NOT_SET){
						percent += (int)(level4Progress * FULL_PERCENT / (LEVEL_COUNT * level2Total * level3Total * level4Total));
					}
				}
			}
		}
		// Values over 100 are clamped. For example, level1Progress 3 gives 100, and anything added
		// on top is cut back to 100.
		if (percent > FULL_PERCENT) {
			percent = (int)FULL_PERCENT;
		}
		return percent;
	}
	
	public static void setProgress(ProcessPercent pp, short level, boolean isTotal, int value) {
		if (pp == null) {
			return;
		}
		// Level 3 is the fourth level, matched by the literal 3. A null pp, or any level outside 0
		// to 3, changes nothing.
		switch (level) {
			case STAGE_1 : {
				pp.setLevel1Progress(value);
				break;
			}
			case STAGE_2 : {
				if (isTotal) {
					pp.setLevel2Total(value);
				} else {
					pp.setLevel2Progress(value);
				}
				break;
			}
			case STAGE_3 : {
				if (isTotal) {
					pp.setLevel3Total(value);
				} else {
					pp.setLevel3Progress(value);
				}
				break;
			}
			case 3 : {
				if (isTotal) {
					pp.setLevel4Total(value);
				} else {
					pp.setLevel4Progress(value);
				}
				break;
			}
			default : 
				break;
		}
	}
	
	public final static short STATE_0 = 0;
	public final static short STATE_1 = 1;
	public final static short STATE_2 = 2;
	public final static short STATE_3 = 3;
}
