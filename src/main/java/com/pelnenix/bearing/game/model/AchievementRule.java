package com.pelnenix.bearing.game.model;

/**
 * A rule of the game: what it is called, its points, and how often the user has done it of the
 * times it counts.
 */
public class AchievementRule {

    private String name;
    private int points;
    private int progress;
    private int times;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
