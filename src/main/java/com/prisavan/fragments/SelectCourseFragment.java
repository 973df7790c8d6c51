/*
 * Static, so every reader shares the same flag and it outlives any screen instance.
 */
package com.prisavan.fragments;

/**
 * Holds the course-selection page's flag "reload the course list once, without a progress
 * dialog"; CourseListFragment reads and clears it. Only the flag is used.
 */
public class SelectCourseFragment {
    public static boolean reloadQuietly;
}
