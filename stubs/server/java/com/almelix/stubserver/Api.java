package com.almelix.stubserver;

/** One model of the backend stand-in: answers a request from the store. */
interface Api {
	Object call(Req req, Store store) throws Exception;
}
