package cc.cloudist.yuchaioa.network;

/**
 * The raw text of an answer, as GeneralRequest delivers it.
 */
public class HttpResponse {
    public String body;
}
