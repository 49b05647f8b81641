package org.ow2.weblab.repository.file;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zaltaza.core.exception.WebLabCheckedException;
import org.zaltaza.core.exception.WebLabRISyntaxException;

/**
 * An object to build URI from a String. It can also be used to handle URI into a WLRI and do operation like adding
 * fragments.
 */
public class RepoRI {

	/**
	 * To validate a WEBLAB RI URI.
	 */
	public static final String WLRI_REGEX = "^weblab:(//([^/?#\\n]+))+/(([^/?#\\n][^?#\\n]+)(\\?([^#\\n]+))?)+(#([^\\n]+))?";
	/**
	 * The scheme of the RI, weblab.
	 */
	public static final String WLRI_SCHEME = "weblab";

	/**
	 * The URI underlying the weblabRI.
	 */
	private URI uri;
	/**
	 * The symbolic reference the WEBLAB repository on which the resource is stored.
	 */
	private String idReference;
	/**
	 * The unique identifier of the resource within the WEBLAB repository it is stored.
	 */
	private String idResource;
	/**
	 * The fragment which characterizes this WEBLABURI.
	 */
	private String fragment;

	/**
	 * The {@link RepoRI} object builder.
	 * 
	 * @param uriStr
	 *            The URI String of the {@link RepoRI}.
	 * @throws WebLabCheckedException
	 *             If the URI is not valid.
	 */
	public RepoRI(final String uriStr) throws WebLabCheckedException {
		try {
			this.uri = new URI(uriStr);
		} catch (final URISyntaxException urise) {
			throw new WebLabCheckedException("Unalbe to create URI from: '" + uriStr + "'.", urise);
		}

		// The string is parsed as a URI first, so that a syntax error keeps its URISyntaxException
		// as cause.
		if (!RepoRI.WLRI_SCHEME.equals(this.uri.getScheme())) {
			throw new WebLabCheckedException("Scheme must be " + RepoRI.WLRI_SCHEME + ", founded "
					+ this.uri.getScheme());
		} else {
			final Pattern p = Pattern.compile(RepoRI.WLRI_REGEX);
			final Matcher m = p.matcher(uriStr);
			if (m.matches()) {
				// If it is matched, groups exists.
				this.idReference = m.group(2);
				// The regex needs at least two characters after the authority slash, so a
				// one-character resource id is rejected.
				this.idResource = m.group(3);
				this.fragment = this.uri.getFragment();
			} else {
				throw new WebLabCheckedException("Unvalid WebLabRI: '" + uriStr + "'.");
			}
		}
	}

	/**
	 * To add a fragment.
	 * 
	 * @param fragment
	 *            the string defining the annotation, content versionning, etc. of this RI.
	 */
	public void addFragment(final String fragment) {
		if (this.uri.getFragment() == null) {
			try {
				this.uri = new URI(this.uri.toString() + "#" + fragment);
			} catch (final URISyntaxException urise) {
				throw new WebLabRISyntaxException(urise);
			}
		}
		// If the underlying URI has already a fragment, add the second fragment after the
		// first one.
		else {
			try {
				// A second fragment is joined with '-', so "#a1" plus "b" gives "#a1-b".
				this.uri = new URI(this.uri.toString() + "-" + fragment);
			} catch (final URISyntaxException urise) {
				throw new WebLabRISyntaxException(urise);
			}
		}
		this.fragment = this.uri.getFragment();
	}

	/**
	 * Get the id of the reference of this {@link RepoRI}.
	 * 
	 * @return The idReference of this {@link RepoRI}.
	 */
	public String getIdReference() {
		return this.idReference;
	}

	/**
	 * Get the id of the resource of this {@link RepoRI}.
	 * 
	 * @return The idResource of this {@link RepoRI}.
	 */
	public String getIdResource() {
		return this.idResource;
	}

	/**
	 * To know the fragment of this URI. Can be null.
	 * 
	 * @return the fragment of this URI, null if not.
	 */
	public String getFragment() {
		return this.fragment;
	}

	/**
	 * Method to transform the {@link RepoRI} to a String.
	 */
	@Override
	public String toString() {
		return this.uri.toString();
	}
}
