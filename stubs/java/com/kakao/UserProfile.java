// Stand-in of the Kakao SDK (not the real SDK): the signed-up user's profile, its id and the
// properties given at sign-up.
package com.kakao;

public class UserProfile
{
	private final long id;
	private final String properties;

	UserProfile(long id, String properties)
	{
		this.id = id;
		this.properties = properties;
	}

	/** {"id":<id>,"properties":{...}} */
	@Override
	public String toString()
	{
		return "{\"id\":" + id + ",\"properties\":" + properties + "}";
	}
}
