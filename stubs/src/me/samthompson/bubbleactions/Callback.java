/*
 * Stand-in for the bubble-actions library, which is not served for this app's support-library
 * build: the action run when its bubble is chosen.
 */
package me.samthompson.bubbleactions;

public interface Callback {
    void doAction();
}
