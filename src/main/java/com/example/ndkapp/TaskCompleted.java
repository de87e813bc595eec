/*
 * Callback through which a finished download reports its operation and type.
 */
package com.example.ndkapp;

//定义事件
public interface TaskCompleted { //定义事件基础
    void onTaskCompleted(String operation,String type);
}
