/*
 * First-in, first-out queue over an untyped LinkedList: push appends at the tail and pop removes
 * from the head. getInstance creates one shared queue lazily with double-checked locking on the
 * class, and main walks through the ordering with sample strings.
 */
package com.lanbevex.android.utils;

import java.util.LinkedList;

/**
 * 	队列  先进先出
 */
public class RunnerQueue {
    private LinkedList list;
    private static  RunnerQueue instance=null;
    private RunnerQueue() {
        list = new LinkedList();// 存储空间初始化
    }
    public static RunnerQueue getInstance(){
    	if(instance == null){
    		synchronized (RunnerQueue.class) {
                if (instance == null) {
                	instance = new RunnerQueue();
                }
            }
    	}
    	return instance;
    }

    public boolean isEmpty() { // 判断是否为空的方法
        return list.isEmpty();
    }

    public int length() { // 测量对列长度的方法
        return list.size();
    }

    public Object getFirst() { // 取得第一个元素
        // Throws NoSuchElementException on an empty queue, unlike pop.
        return list.getFirst();
    }

    public void push(Object o) { // 进队操作的方法
        list.addLast(o);
    }

    /**
     * On an empty queue this returns a fixed message String rather than throwing, so callers
     * should check isEmpty first.
     */
    public Object pop() { // 出队操作的方法
        if (!list.isEmpty())
            return list.removeFirst();
        else
            return "队列为空";
    }

    public void clear() { // 清空队列的方法
        list.clear();
    }

    public static void main(String[] args) { // 显示结果
        // Uses a fresh queue through the private constructor, not the shared instance.
        RunnerQueue lq = new RunnerQueue();
        System.out.println(lq.isEmpty());
        lq.push("a"); // a b c d e f
        lq.push("b");
        lq.push("c");
        lq.push("d");
        lq.push("e");
        lq.push("f");
        // Prints 6, one for each string pushed.
        System.out.println(lq.length());
        System.out.println(lq.pop()); // a
        System.out.println(lq.pop()); // b
        System.out.println(lq.getFirst());    // c
        System.out.println(lq.pop()); // c
        lq.clear();
        lq.push("s");
        lq.push("t");
        lq.push("r");
        System.out.println(lq.pop());    // s
        // Prints 2: s was removed, leaving t and r.
        System.out.println(lq.length());
        System.out.println(lq.getFirst());    // t
        // Prints t, the head after s was popped.
        System.out.println(lq.pop());
    }

}
