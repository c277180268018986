package cc.cloudist.yuchaioa.model;

/**
 * A model filled from the whole text of an answer (view XML, search HTML or JSONP), as XRequest
 * hands it over.
 */
public interface XParser {
    void parse(String body) throws Exception;
}
