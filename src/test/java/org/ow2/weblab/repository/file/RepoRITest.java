/*
 * Checks that RepoRI splits a weblab URI into a reference id and a resource id, exposes and
 * extends its fragment, and refuses URIs it cannot split.
 */
package org.ow2.weblab.repository.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.zaltaza.core.exception.WebLabCheckedException;

/**
 * Tests of {@link RepoRI}.
 */
public class RepoRITest {

	/**
	 * A URI is split, fragments are added, and another scheme or a malformed URI is refused.
	 * 
	 * @throws Exception
	 *             If the test fails.
	 */
	@Test
	public void handlesRepositoryUri() throws Exception {
		// The host, repo, becomes the reference id and the whole path, 123/res_0, the resource id;
		// with no '#' the fragment is null.
		final RepoRI plain = new RepoRI("weblab://repo/123/res_0");
		assertEquals("repo", plain.getIdReference());
		assertEquals("123/res_0", plain.getIdResource());
		assertNull(plain.getFragment());
		plain.addFragment("x");
		assertEquals("weblab://repo/123/res_0#x", plain.toString());
		assertEquals("x", plain.getFragment());

		final RepoRI withFragment = new RepoRI("weblab://repo/123/res_0#a1");
		assertEquals("123/res_0", withFragment.getIdResource());
		assertEquals("a1", withFragment.getFragment());
		// A second fragment does not replace the first: a1 plus b gives a1-b.
		withFragment.addFragment("b");
		assertEquals("weblab://repo/123/res_0#a1-b", withFragment.toString());
		assertEquals("a1-b", withFragment.getFragment());

		assertThrows(WebLabCheckedException.class, () -> new RepoRI("http://repo/123/res_0"));
		// A URI with no path after the host, or with a space in its path, is refused just as a
		// foreign scheme is.
		assertThrows(WebLabCheckedException.class, () -> new RepoRI("weblab://repo"));
		assertThrows(WebLabCheckedException.class, () -> new RepoRI("weblab://repo/a b"));
	}
}
