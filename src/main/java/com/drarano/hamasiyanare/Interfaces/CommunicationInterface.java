/*
 * Declares a single callback that passes a text message to whatever implements it.
 */
package com.drarano.hamasiyanare.Interfaces;

public interface CommunicationInterface {

    public void sendMessage(String msg);

}
