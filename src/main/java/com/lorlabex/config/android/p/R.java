package com.lorlabex.config.android.p;

public final class R
{
	private R()
	{
	}

	public static final class xml
	{
		public static final int network_security_config = 2131951622;

		private xml()
		{
		}

	}
}
