package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A subject that screens observe: attached observers receive every notifyObservers call, with no
 * need of setChanged. An observer may detach itself while being notified.
 */
public class SubjectBase extends Observable {

    protected final List<Observer> observers = new CopyOnWriteArrayList<>();

    /**
     * Adds the observer, once.
     */
    public void attach(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void detach(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers(Object arg) {
        for (Observer observer : observers) {
            observer.update(this, arg);
        }
    }
}
