/*
 * Reads the R.java that aapt writes under target/generated-r and checks each int id in it against
 * the compiled R class, one nested type at a time, skipping styleable. The run must check more
 * than 100 ids, so a generated file with no matching types fails instead of passing empty.
 */
package com.ixdevia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** aapt must give every resource the id that the committed R.java holds. */
public class ResourceIdsTest {

	@Test
	public void aaptIdsMatchCommittedR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/generated-r/R.java")), "UTF-8");
		// The non-greedy DOTALL match takes group 1 as the nested class name and group 2 as its
		// body, up to the first line holding only a closing brace.
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n\\s*\\}", Pattern.DOTALL).matcher(generated);
		int checked = 0;
		while (type.find()) {
			if (type.group(1).equals("styleable")) {
				continue;
			}
			Class<?> committed = Class.forName("com.ixdevia.pet.R$" + type.group(1));
			Matcher field = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (field.find()) {
				assertEquals(type.group(1) + "." + field.group(1), committed.getField(field.group(1)).getInt(null),
						Integer.decode(field.group(2)).intValue());
				checked++;
			}
		}
		assertTrue(checked > 100);
	}
}
