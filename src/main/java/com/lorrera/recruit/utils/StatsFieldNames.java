package com.lorrera.recruit.utils;

/*
 *Field names of the video statistics.
 */
public class StatsFieldNames {
    public static final String fieldNames[] = new String[]{
            "Width",
            "Height",
            "FPS",
            "LossRate"
    };
}
