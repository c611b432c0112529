/*
 * Keeps an ordered list of observers of type T and hands a Notification to each in registration
 * order. Adding ignores an observer that is already present by equals. A removal requested while
 * notifyObservers is looping is queued in a second list and applied after the loop ends, so the
 * list is not shrunk while it is being indexed.
 */
package br.com.selrino.gestor.observers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ObserversHandler <T> {

    private List<T> observerList = new ArrayList<T>();
    private List<T> toBeRemovedObserverList = new ArrayList<T>();

    private final String TAG = this.getClass().getSimpleName();

    private Boolean inTheMiddleOfNotificationDispatch = false;

    public void addObserver(T o) {

        // A null observer gets past this check and then throws NullPointerException at
        // o.toString().
        if (observerList.contains(o)) {

            Log.d(TAG, o.toString());

            return;
        }

        Log.d("addObserver: ", o.toString());
        Log.d(TAG, o.toString() + " : " + observerList.contains(o));

        if (!observerList.contains(o)) {

            observerList.add(o);
        }
    }

    public void removeObserver(T o) {

        if (inTheMiddleOfNotificationDispatch) { // removal is deferred until the dispatch ends

            toBeRemovedObserverList.add(o);
        } else {

            observerList.remove(o);
        }
    }

    public void notifyObservers(Notification<T> notification) {

        inTheMiddleOfNotificationDispatch = true;

        // An IllegalArgumentException from an observer stops the dispatch and is only logged.
        try {

            // size() is read on every pass, so an observer added during the dispatch is also
            // notified in this same pass.
            for (int i = 0; i < observerList.size(); i++) {

                T observer = observerList.get(i);
                notification.notify(observer);
            }
        } catch (IllegalArgumentException e) {

            Log.d(TAG, "Strange error", e);
        }

        inTheMiddleOfNotificationDispatch = false;

        // Applies the removals deferred during the loop; removeAll drops every entry equal to a
        // queued observer.
        observerList.removeAll(toBeRemovedObserverList);
        toBeRemovedObserverList.clear();
    }

    public void clearObservers() {

        observerList.clear();
    }
}
