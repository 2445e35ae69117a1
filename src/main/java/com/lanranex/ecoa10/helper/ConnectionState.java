/*
 * States a DeviceChannel moves through via setState; isConnected requires Connected.
 */
package com.lanranex.ecoa10.helper;

enum ConnectionState 
{
	Disconnected,
	Connecting,
	Connected,
	Disconnecting
}
