// Stand-in for the me.add1 HTTP helper library's error type (me.add1.exception.BaseException).
package me.add1.exception;

public class BaseException extends Exception {
}
