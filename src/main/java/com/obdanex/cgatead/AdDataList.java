/*
 * Picks one ad tag at random, weighting each entry by its distribution rate as a share of the
 * summed rates.
 */
package com.obdanex.cgatead;

import java.util.ArrayList;
import java.util.Random;

public class AdDataList extends ArrayList<AdData> {
	private static final long serialVersionUID = 1L;

	public String retAdTag(){
		String retTag = "";
		Random rand = new Random();
		int distribution_sum = 0;
		for (int i = 0; i < this.size(); i++) {
			distribution_sum += get(i).getDistributionRate();
		}
		try{
			// With rates 1 and 3 the sum is 4, so a draw of 0 picks the first and 1 to 3 the
			// second. An empty list or a zero sum makes nextInt throw, and "" is returned.
			int randNum = rand.nextInt(distribution_sum);
			int curNum = 0;
			for (int i = 0; i < this.size(); i++) {
				curNum += get(i).getDistributionRate();
				if (randNum < curNum) {
					retTag = get(i).getJsTag();
					ObdanexLog.d(get(i).getTagName());
					break;
				}
			}
		} catch (Exception exception) {
			ObdanexLog.e("Rotation Error.");
		}
		return retTag;
	}
}
