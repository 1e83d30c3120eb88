package com.umpay.huafubao;

/**
 * Stand-in for the listener of Huafubao's billing SDK: errors found in the request.
 */
public interface HuafubaoListener {
    boolean onError(int code, String message);
}
