package com.dratetro.pdfsign.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void countsAndPositionsStayTheSameOnEveryCall() {
		StringUtil util = new StringUtil();
		for (int call = 0; call < 2; call++) {
			assertEquals(3, util.stringNumbers("ab-ab-ab", "ab"));
			assertEquals(Arrays.asList(0, 3, 6), util.findAll("ab-ab-ab", "ab"));
		}
	}
}
