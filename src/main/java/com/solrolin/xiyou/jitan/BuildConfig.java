package com.solrolin.xiyou.jitan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
