/*
 * Serialises band commands. add puts a Cmd in waiting, and sendNext moves the head into current,
 * posts a TIMEOUT runnable and executes its instructions. The Cmd then ends in response (an answer
 * of the same order), in timeout, or in clean. The first two call the callback and then sendNext
 * for the following command. All state is static and shared by the whole process, guarded by the
 * class lock. Callbacks and instruction execution run outside the lock.
 */
package com.ixdevia.pet.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dolphin.tools.ble.BleUtil;
import dolphin.tools.ble.Instruction;
import dolphin.tools.util.LogUtil;

import java.util.LinkedList;

/**
 * 发给手环的命令队列：一次只有一条命令在途，收到同名应答或超时后才发下一条。
 * The queue is closed until ready() (services found) and closed again by clean() (link lost).
 */
public class OrderQueue {
    /**
     * Milliseconds a command may stay in flight before it fails.
     */
    private static final long TIMEOUT = 5000;

    private static final LinkedList<Cmd> waiting = new LinkedList<Cmd>();
    private static Cmd current;
    private static boolean ready = false;
    /**
     * Ids count up from 1 for the life of the process and are only used in logs and callbacks.
     */
    private static int lastId = 0;
    /**
     * Timeouts and the sendNext posted by ready run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static class Cmd {
        public int id;
        public String order;
        public String response;
        private final Instruction[] instructions;
        private final BleApi1.DefaultCallback callback;
        /**
         * Set by sendNext when the command is sent, so it is non-null for any command that became
         * current.
         */
        private Runnable timeout;

        public Cmd(String order, BleApi1.DefaultCallback callback, Instruction... instructions) {
            this.order = order;
            this.callback = callback;
            this.instructions = instructions;
        }
    }

    /**
     * @param first true puts the command before those waiting
     */
    public static void add(Context context, Cmd cmd, boolean first) {
        synchronized (OrderQueue.class) {
            cmd.id = ++lastId;
            if (first) {
                waiting.addFirst(cmd);
            } else {
                waiting.addLast(cmd);
            }
        }
        // This does nothing while the queue is closed or another command is in flight. The command
        // is then sent later, by ready, response or timeout.
        sendNext(context);
    }

    public static void ready(final Context context) {
        synchronized (OrderQueue.class) {
            ready = true;
        }
        // Posted rather than called, so the first send happens on the main thread after the caller
        // returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendNext(context);
            }
        });
    }

    /**
     * Drops the waiting commands; the one in flight fails.
     */
    public static void clean(Context context) {
        Cmd dropped;
        synchronized (OrderQueue.class) {
            ready = false;
            waiting.clear();
            dropped = current;
            current = null;
        }
        if (dropped != null) {
            handler.removeCallbacks(dropped.timeout);
            // The waiting commands get no callback; only the one in flight is told it failed.
            dropped.callback.onFailed(dropped);
        }
    }

    public static void response(Context context, String order, String content) {
        Cmd cmd;
        synchronized (OrderQueue.class) {
            cmd = current;
            // An answer for another order is dropped, and the command in flight keeps waiting
            // until its own answer or its timeout.
            if (cmd == null || !cmd.order.equals(order)) {
                LogUtil.w("没有等待应答的命令: " + order + ":" + content);
                return;
            }
            // current is cleared before the callback runs. A command the callback adds is
            // therefore sent right away, and the sendNext below then finds the queue busy.
            current = null;
        }
        handler.removeCallbacks(cmd.timeout);
        cmd.response = content;
        cmd.callback.onSuccess(cmd);
        sendNext(context);
    }

    public static synchronized boolean isSyncData() {
        // True while a DATA request is in flight or queued, whichever callback posted it.
        if (current != null && BleApi1.BizApi.ORDER_DATA.equals(current.order)) {
            return true;
        }
        for (Cmd cmd : waiting) {
            if (BleApi1.BizApi.ORDER_DATA.equals(cmd.order)) {
                return true;
            }
        }
        return false;
    }

    private static void sendNext(final Context context) {
        final Cmd cmd;
        synchronized (OrderQueue.class) {
            // Open (ready), nothing in flight and something waiting are all needed to send.
            if (!ready || current != null || waiting.isEmpty()) {
                return;
            }
            cmd = waiting.removeFirst();
            current = cmd;
            cmd.timeout = new Runnable() {
                @Override
                public void run() {
                    timeout(context, cmd);
                }
            };
        }
        // The timeout is armed before any instruction runs, so a command whose instructions fail
        // still ends after TIMEOUT.
        handler.postDelayed(cmd.timeout, TIMEOUT);
        LogUtil.i("BLE发送 -> " + cmd.id + " " + cmd.order);
        for (Instruction instruction : cmd.instructions) {
            BleUtil.executeInstruction(context, instruction);
        }
    }

    private static void timeout(Context context, Cmd cmd) {
        synchronized (OrderQueue.class) {
            // A timeout that fires after the command was already answered or cleaned finds a
            // different current and does nothing.
            if (current != cmd) {
                return;
            }
            current = null;
        }
        LogUtil.w("BLE命令超时: " + cmd.id + " " + cmd.order);
        cmd.callback.onFailed(cmd);
        sendNext(context);
    }
}
