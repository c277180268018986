/*
 * Declares a Mail subtype with no members of its own, so it behaves exactly like Mail.
 */
package cc.cloudist.yuchaioa.model;

public class TransmitMail extends Mail{

}
