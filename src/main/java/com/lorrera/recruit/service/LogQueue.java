/*
 * Holds a single shared, bounded queue of log lines, capped at 10000 entries.
 */
package com.lorrera.recruit.service;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogQueue {

    public static final BlockingQueue<String> logQueue = new LinkedBlockingQueue<>(10000);

}
