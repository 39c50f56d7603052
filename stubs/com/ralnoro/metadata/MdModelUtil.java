// Stand-in for the metadata client's model utilities: the access of a library, computed from its attributes in the
// repository: Libref, Engine, Path (a SAS library's directory, a DBMS's path=), Server, Database, User, Password and
// Options (further libname options, as written), IsPreassigned.
// Passwords are encoded (encode true) as {sas002} followed by the Base64 of their UTF-8 bytes: a plain reversible
// stand-in for SAS's own encoding.
package com.ralnoro.metadata;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.ralnoro.metadata.impl.MdObjectImpl;

public class MdModelUtil
{
	// The libname statement of the library, ending with ';' (empty for a preassigned library), e.g.
	// libname SRCLIB BASE "/data/src"; or libname ORA ORACLE user=scott password="{sas002}dGlnZXI=" path=orcl;
	public static String accessPath(SASLibrary library, boolean encode) throws MdException
	{
		if (attribute(library, "IsPreassigned").equals("1"))
		{
			return "";
		}
		String engine = attribute(library, "Engine").toUpperCase();
		StringBuilder statement = new StringBuilder("libname ").append(library.getLibref());
		if (engine.length() > 0)
		{
			statement.append(' ').append(engine.equals("SPDS") ? "SASSPDS" : engine);
		}
		if (isSASEngine(engine) && attribute(library, "Path").length() > 0)
		{
			statement.append(" \"").append(attribute(library, "Path")).append('"');
		}
		String login = getBestLoginString(getBestLogin(library), encode);
		String connection = getConnectionOptions(library);
		String options = attribute(library, "Options");
		for (String part : new String[] { login, connection, options })
		{
			statement.append(part.length() > 0 ? " " : "").append(part);
		}
		return statement.append(';').toString();
	}

	// The library's login: its User and Password separated by a newline; null when it has no User.
	public static String getBestLogin(SASLibrary library) throws MdException
	{
		String user = attribute(library, "User");
		return user.length() == 0 ? null : user + "\n" + attribute(library, "Password");
	}

	// The login options user= and password= (encoded when encode is true) of a login from getBestLogin.
	public static String getBestLoginString(String login, boolean encode) throws MdException
	{
		if (login == null)
		{
			return "";
		}
		String user = login.substring(0, login.indexOf('\n'));
		String password = login.substring(login.indexOf('\n') + 1);
		if (password.length() == 0)
		{
			return "user=" + value(user);
		}
		if (encode)
		{
			password = "{sas002}" + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
		}
		return "user=" + value(user) + " password=\"" + password + "\"";
	}

	// The options that name the DBMS to connect to: server=, ssid= (DB2 on z/OS), database=, and path= unless a
	// SAS engine takes the path as its directory.
	public static String getConnectionOptions(SASLibrary library) throws MdException
	{
		String engine = attribute(library, "Engine").toUpperCase();
		StringBuilder options = new StringBuilder();
		String[][] names = { { "Server", "server" }, { "Ssid", "ssid" }, { "Database", "database" },
			{ "Path", isSASEngine(engine) ? null : "path" } };
		for (String[] name : names)
		{
			if (name[1] != null && attribute(library, name[0]).length() > 0)
			{
				options.append(options.length() > 0 ? " " : "").append(name[1]).append('=').append(value(attribute(library, name[0])));
			}
		}
		return options.toString();
	}

	private static boolean isSASEngine(String engine)
	{
		return engine.length() == 0 || engine.equals("BASE") || engine.equals("V9") || engine.equals("SPDE") || engine.equals("SPDS");
	}

	private static String attribute(SASLibrary library, String name)
	{
		String value = ((MdObjectImpl)library).getAttribute(name);
		return value == null ? "" : value;
	}

	// The value as an option value: quoted unless it is a plain word.
	private static String value(String value)
	{
		return value.matches("\\w+") ? value : "\"" + value + "\"";
	}
}
