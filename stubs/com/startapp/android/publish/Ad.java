package com.startapp.android.publish;

/** Stand-in for a StartApp ad: a blank one. */
public class Ad {
}
