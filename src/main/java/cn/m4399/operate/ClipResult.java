/*
 * ClipTask builds this once the engine process ends; elapsed counts milliseconds from the moment
 * the worker job started.
 */
package cn.m4399.operate;

/**
 * The end of a clip: the engine's exit code (0 = success), its last output line and the time taken.
 */
class ClipResult {
    final int code;
    final String message;
    final long elapsed;

    ClipResult(int code, String message, long elapsed) {
        this.code = code;
        this.message = message;
        this.elapsed = elapsed;
    }
}
