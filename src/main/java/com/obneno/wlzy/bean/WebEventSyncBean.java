/*
 * A sync request from the page: event names it, route picks the pages it concerns, and method with
 * params is the script those pages run.
 */
package com.obneno.wlzy.bean;

public class WebEventSyncBean {
    private String event;
    private String route;
    private String method;
    private Object params;

    public String getEvent() {
        return event;
    }

    public String getRoute() {
        return route;
    }

    public String getMethod() {
        return method;
    }

    public Object getParams() {
        return params;
    }
}
