/*
 * Two ints, rank and score, each set by its own setter.
 */
package com.cyvano.zhs.model;

public class Score {

	public int rank;
	public int score;

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
