// Stand-in for the me.add1 HTTP helper library's request type (me.add1.network.AbstractHttpRequest).
package me.add1.network;

public abstract class AbstractHttpRequest {
}
