/** Stand-in for the UMeng share and sign-in services: the service's entity, initialised by initEntity. */
package com.umeng.socialize.bean;

public class SocializeEntity {
	public boolean mInitialized;
}
