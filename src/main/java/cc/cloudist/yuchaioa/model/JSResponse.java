/*
 * Plain holder for a status code plus response, url and data strings.
 */
package cc.cloudist.yuchaioa.model;

public class JSResponse {
    public int status;
    public String response;
    public String url;
    public String data;
}
