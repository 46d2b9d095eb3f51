/*
 * Keeps static lists of live activities so groups of screens can be closed together. There are
 * three lists: a general one, a school one, and one shared by the some and video methods. Each
 * group has an add that skips duplicates, a remove, and a finish-all that finishes every listed
 * activity not already finishing.
 */
package com.eltavel.library.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {

    /**
     * General list; BaseActivity adds each activity in onCreate and removes it in onDestroy.
     */
    public static List<Activity>activities = new ArrayList<>();

    public static List<Activity>schoolInActivities = new ArrayList<>();

    public static List<Activity>someInActivities = new ArrayList<>();

    public static void addActivity(Activity activity){

        // The contains check stops an activity from being listed twice when it is added more than
        // once.
        if(!activities.contains(activity)){
            activities.add(activity);
        }

    }

    public static void removeActivity(Activity activity){

        activities.remove(activity);

    }

    public static void finishAll(){

        // Entries stay in the list after finish(); they leave only when removeActivity is called,
        // as BaseActivity's onDestroy does.
        for(Activity activity:activities){
            if(!activity.isFinishing()){
                activity.finish();
            }
        }

    }


    /**
     * 学校页面的activity 管理
     */
    public static void addSchoolActivity(Activity activity) {
        if (!schoolInActivities.contains(activity)) {
            schoolInActivities.add(activity);
        }

    }


    public static void removeSchoolActivity(Activity activity) {
        schoolInActivities.remove(activity);
    }


    public static void finishSchoolAll() {
        for (Activity activity : schoolInActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

    }


    public static void addSomeActivity(Activity activity) {
        if (!someInActivities.contains(activity)) {
            someInActivities.add(activity);
        }

    }


    public static void removeSomeActivity(Activity activity) {
        someInActivities.remove(activity);
    }


    public static void finishSomeAll() {
        for (Activity activity : someInActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }


    /**
     * Writes to someInActivities, the same list addSomeActivity uses, so finishVideoAll and
     * finishSomeAll close the same activities.
     */
    public static void addVideoActivity(Activity activity) {
        if (!someInActivities.contains(activity)) {
            someInActivities.add(activity);
        }

    }


    public static void removeVideoActivity(Activity activity) {
        someInActivities.remove(activity);
    }


    public static void finishVideoAll() {
        for (Activity activity : someInActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

    }





}
