/*
 * Holds a queued Runnable, its id for replacement, and a progress message.
 */
package com.lorraro.widget;

public class TaskItem {
    int id;
    final Runnable task;
    final String name;

    public TaskItem(int id, Runnable task, String name) {
        this.id = id;
        this.task = task;
        this.name = name;
    }
}
