package com.talnoria.esocialbike.mobileapp.util.manager;

import android.content.Intent;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * The intents of the social screens opened one from another, so that back can start the
 * previous one again.
 */
public final class BackStackManager {

    private static BackStackManager instance;

    private final Stack<Intent> navigationBackStack = new Stack<>();

    private BackStackManager() {
    }

    public static BackStackManager getInstance() {
        if (instance == null) {
            instance = new BackStackManager();
        }
        return instance;
    }

    public void addToNavigationBackStack(Intent intent) {
        navigationBackStack.push(intent);
    }

    /**
     * @return the last intent added, removed from the stack
     * @throws EmptyStackException when the stack is empty
     */
    public Intent popFromNavigationBackStack() {
        return navigationBackStack.pop();
    }

    public boolean contains(Intent intent) {
        return navigationBackStack.contains(intent);
    }

    /**
     * @return the intent at the index, counted from the bottom of the stack
     * @throws EmptyStackException when the stack is empty
     */
    public Intent get(int index) {
        if (navigationBackStack.isEmpty()) {
            throw new EmptyStackException();
        }
        return navigationBackStack.get(index);
    }

    public int size() {
        return navigationBackStack.size();
    }
}
