package cc.cloudist.yuchaioa.model;

/**
 * A Domino server id and its host name, from the S_Servers preference.
 */
public class Server {
    public String txID;
    public String txSMTPFullHostDomain;
}
