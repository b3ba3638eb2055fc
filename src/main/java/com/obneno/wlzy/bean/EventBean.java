/*
 * Message passed on EventBus between screens and the page. event names it, datas carries any
 * payload, and url narrows it to the pages of one route, as the refresh tests use it.
 */
package com.obneno.wlzy.bean;

public class EventBean<T> {
    private String event;
    private T datas;
    private String from;
    private String url;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public T getDatas() {
        return datas;
    }

    public void setDatas(T datas) {
        this.datas = datas;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
