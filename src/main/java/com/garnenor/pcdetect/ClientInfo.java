package com.garnenor.pcdetect;

// Info about an accepted client, attached to its selection key
class ClientInfo {
	final PcSocketServer owner;
	
	private int id;
	private int port;

	public ClientInfo(PcSocketServer owner, int port, int id) {
		this.owner = owner;
		this.port = port;
		this.id = id;
	}

	@Override
	public String toString() {
		return "ClientInfo[port = " + this.port + ", id = " + this.id + "]";
	}
}
