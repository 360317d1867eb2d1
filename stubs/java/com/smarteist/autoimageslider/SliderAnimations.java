/*
 * Stand-in for the auto image slider library (com.smarteist.autoimageslider), which no registry here
 * serves: written for this project from the app's own calls, with only the members the app uses.
 */
package com.smarteist.autoimageslider;

/** The page transition a SliderView is asked for; the stand-in switches pages without one. */
public enum SliderAnimations {
    ZOOMOUTTRANSFORMATION
}
