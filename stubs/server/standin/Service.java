// Stand-in for one area of the office client's back end (the OA/Domino databases and agents, the mail
// server, the BPM to-do service, the meeting gateway, the cloud drive), which can't be had here.
package standin;

import java.io.IOException;

/** One area of the stand-in server. Register it with one line in OaServer's constructor. */
public interface Service {

    /** Answers the request and returns true, or returns false to leave it to the next service. */
    boolean handle(Exchange ex) throws IOException;
}
