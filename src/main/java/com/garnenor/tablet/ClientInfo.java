/*
 * Key attachment that identifies one accepted client by its remote port and a per-server id; it
 * keeps Object identity equality, and toString serves the logs.
 */
package com.garnenor.tablet;

class ClientInfo {

    private int port;

    private int id;

    final ChapService service;

    public ClientInfo(ChapService service, int port, int id) {
        this.service = service;
        this.port = port;
        this.id = id;
    }


    @Override
    public String toString() {
        return "ClientInfo[port = " + this.port + ", id = " + this.id + "]";
    }

}
