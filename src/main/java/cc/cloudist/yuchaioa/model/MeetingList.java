/*
 * Gson target whose MEETING_LIST field takes the meeting array by its exact name.
 */
package cc.cloudist.yuchaioa.model;

import java.util.ArrayList;

public class MeetingList {
	public ArrayList<Meeting> MEETING_LIST;
}
