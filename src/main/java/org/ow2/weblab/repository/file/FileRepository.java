package org.ow2.weblab.repository.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.logging.LogFactory;
import org.zaltaza.core.exception.WebLabCheckedException;
import org.zaltaza.core.jaxb.WebLabMarshaler;
import org.zaltaza.core.model.Annotation;
import org.zaltaza.core.model.ComposedUnit;
import org.zaltaza.core.model.MediaUnit;
import org.zaltaza.core.model.Resource;
import org.zaltaza.core.model.Segment;

/**
 * An Object to store and retrieve resources into and from a file system.
 */

public class FileRepository {

	// /////////////////////////////////////////
	// General //
	// /////////////////////////////////////////

	/**
	 * The <code>File</code> used to store the repository's data.
	 */
	protected File pathToFS;

	/**
	 * default value for the repositoryID.
	 */
	protected static final String DEFAULT_REPO_ID = "fileRepository";
	/**
	 * identification of the repository. Used in the WebLabRI (weblab://repositoryID/, to distinguish repositories.
	 */
	protected String repositoryID = FileRepository.DEFAULT_REPO_ID;

	/**
	 * default prefix used to generate new WebLabRIs.
	 */
	protected static final String DEFAULT_FILE_PREFIX = "res_";
	/**
	 * The prefix used by the <code>FileRepository</code> to generate new WebLabRIs.
	 */
	protected String filePrefix = FileRepository.DEFAULT_FILE_PREFIX;

	/**
	 * The default number of files per folder.
	 */
	protected static final int DEFAULT_FILE_PER_FOLDER = 100;
	/**
	 * The number of files per folder that the user wants.
	 */
	protected int filePerFolder = FileRepository.DEFAULT_FILE_PER_FOLDER;
	/**
	 * The current folder.
	 */
	protected File currentFolder;
	/**
	 * The {@link WebLabMarshaler} to manipulate the resources.
	 */
	protected final WebLabMarshaler wlm = new WebLabMarshaler();

	// /////////////////////////////////////////
	// Getters - Setters //
	// /////////////////////////////////////////

	/**
	 * Get the repositoryID used to generate the repository URI : weblab://repositoryID/.
	 * 
	 * @return The repositoryID.
	 */
	public String getRepositoryID() {
		return this.repositoryID;
	}

	/**
	 * Set the repositoryID used to generate repository's URI : weblab://repositoryID/.
	 * 
	 * @param repositoryID
	 *            The repositoryID to set.
	 */
	public void setRepositoryID(final String repositoryID) {
		this.repositoryID = repositoryID;
	}

	/**
	 * Allow to know the prefix used to generate repository's URI.
	 * 
	 * @return The prefix used to generate WebLabRI.
	 */
	public String getFilePrefix() {
		return this.filePrefix;
	}

	/**
	 * Allow to define which prefix to use for document's name.
	 * 
	 * @param filePrefix
	 *            the prefix to set.
	 */
	public void setFilePrefix(final String filePrefix) {
		this.filePrefix = filePrefix;
	}

	/**
	 * Allow to know which file system is used to store data.
	 * 
	 * @return The file system where data are stored.
	 */
	public File getPathToFS() {
		return this.pathToFS;
	}

	/**
	 * Allow to define the folder system where data are stored.
	 * 
	 * @param pathToFS
	 *            The folder system where data are stored.
	 * @throws WebLabCheckedException
	 *             the path is null, not a folder or unable to create it.
	 */
	public void setPathToFS(final File pathToFS) throws WebLabCheckedException {
		if (pathToFS == null) {
			throw new WebLabCheckedException("Folder is null.");
		} else if (pathToFS.exists()) {
			if (!pathToFS.isDirectory()) {
				throw new WebLabCheckedException("'" + pathToFS.getAbsolutePath() + "' is not a folder.");
			} else {
				this.pathToFS = pathToFS;
			}
		} else {
			try {
				final boolean success = pathToFS.mkdirs();
				if (!success) {
					throw new WebLabCheckedException("Unable to create folder : '" + pathToFS.getAbsolutePath()
							+ "'");
				} else {
					this.pathToFS = pathToFS;
				}
			} catch (final SecurityException se) {
				throw new WebLabCheckedException("Unable to create folder: '" + pathToFS.getAbsolutePath() + "'.", se);
			}
		}
		// Every successful call starts a fresh timestamp-named subfolder, so resources saved
		// afterwards never share a folder with files written before this call.
		this.currentFolder = this.createNewFolder();
	}

	/**
	 * To set the folder where datas are stored.
	 * 
	 * @param pathToFS
	 *            String representation of the folder where resources are stored.
	 * @throws WebLabCheckedException
	 *             the path is null, not a folder or unable to create it.
	 * @see FileRepository#setPathToFS(File)
	 */
	public void setPathToFS(final String pathToFS) throws WebLabCheckedException {
		if (pathToFS == null) {
			throw new WebLabCheckedException("Folder is null.");
		} else {
			this.setPathToFS(new File(pathToFS));
		}
	}

	/**
	 * Get the number of files per folder.
	 * 
	 * @return The number of files per folder.
	 */
	public int getFilePerFolder() {
		return this.filePerFolder;
	}

	/**
	 * Set the number of files per folder. This is not the numbers of folder but the numbers of files per folder.
	 * 
	 * @param filePerFolder
	 *            the number of files per folder.
	 */
	public void setFilePerFolder(final int filePerFolder) {
		this.filePerFolder = filePerFolder;
	}

	/**
	 * To get the current folder.
	 * 
	 * @return the <code>Folder</code> used to store the current document.
	 */
	public File getCurrentFolder() {
		return this.currentFolder;
	}

	/**
	 * To fix the current folder.
	 * 
	 * @param currentFolder
	 *            the <code>Folder</code> to use to store the next documents.
	 */
	public void setCurrentFolder(final File currentFolder) {
		this.currentFolder = currentFolder;
		// A failed mkdirs is only logged; the folder is still kept as current and later writes
		// into it will fail.
		if (!currentFolder.exists()) {
			final boolean success = currentFolder.mkdirs();
			if (!success) {
				LogFactory.getLog(this.getClass()).warn("Unable to create folder. RuntimeException may appears.");
			}
		}
	}

	// /////////////////////////////////////////
	// Technical Methods //
	// /////////////////////////////////////////

	/**
	 * To store a resource on the storage device.
	 * 
	 * @param resource
	 *            the resource to store.
	 * @return the WebLabRI to retrieve the data later.
	 * @throws WebLabCheckedException
	 *             If the resource cannot be written into the repository.
	 */
	public synchronized String saveResource(final Resource resource) throws WebLabCheckedException {
		// Give the resource a uri of this repository if needed.
		final Resource res = this.changeUri(resource);

		// Whether res is the resource itself or a change clone, copy the content.
		try {
			// The target file is derived from res's URI, not the caller's, so a resource that was
			// given a new URI lands in the new file.
			this.writeFile(new RepoRI(res.getUri()), res);
		} catch (final FileNotFoundException fnfe) {
			throw new WebLabCheckedException("Unable to write resource: " + resource.getUri() + " into resource: "
					+ res.getUri() + ".", fnfe);
		}
		return res.getUri();
	}

	/**
	 * Get an existing resource.
	 * 
	 * @param uri
	 *            The uri of the ressource. Muste not be <code>null</code>.
	 * @return The corresponding resource.
	 * @throws WebLabCheckedException
	 *             If the document is not in the repo.
	 */
	public Resource getResource(final String uri) throws WebLabCheckedException {
		final RepoRI wlRi = new RepoRI(uri);
		final Resource res;

		try {
			res = this.loadFile(wlRi.getIdResource() + ".xml");
		} catch (final FileNotFoundException fnfe) {
			throw new WebLabCheckedException("Uri '" + uri + "' is not present in the repository.", fnfe);
		}

		// The file holds the whole document; the requested sub-resource is then searched for
		// inside it by its full URI.
		final Resource result = this.getResourceInside(res, uri);
		if (result == null) {
			throw new WebLabCheckedException("Uri '" + uri + "' is not present in the repository.");
		}
		return result;
	}

	/**
	 * To find, into the inserted document, the sub-resource with the searched uri.
	 * 
	 * @param res
	 *            the document to scan.
	 * @param uri
	 *            the searched uri.
	 * @return The subresource with the right uri if it is inside. Returns null otherwise.
	 * @throws WebLabCheckedException
	 *             If a found resource cannot be replaced.
	 */
	protected Resource getResourceInside(final Resource res, final String uri) throws WebLabCheckedException {
		return this.getResourceInside(res, uri, null);
	}

	/**
	 * To find, into the inserted document, the sub-resource with the searched uri, or replace it with the newResource
	 * 
	 * @param res
	 *            the document to scan.
	 * @param uri
	 *            the searched uri.
	 * @param newRes
	 *            The ressource used to override the old one. It must be more detailed than the old one.
	 * @return The subresource with the right uri if it is inside. Returns null otherwise.
	 * @throws WebLabCheckedException
	 *             If the found resource cannot be replaced.
	 */
	protected Resource getResourceInside(final Resource res, final String uri, final Resource newRes)
			throws WebLabCheckedException {
		return this.getResourceInside(res, uri, newRes, null);
	}

	/**
	 * To find, into the inserted document, the sub-resource with the searched uri, or replace it with the newResource.
	 * 
	 * @param res
	 *            the document to scan.
	 * @param uri
	 *            the searched uri.
	 * @param newRes
	 *            The ressource used to override the old one. It must be more detailed than the old one.
	 * @param father
	 *            The father of the searched URI. Needed in order to replace it.
	 * @return The subresource with the right uri or null.
	 * @throws WebLabCheckedException
	 *             If the found resource cannot be replaced.
	 */
	protected Resource getResourceInside(final Resource res, final String uri, final Resource newRes,
			final Resource father) throws WebLabCheckedException {
		// Is it me?
		if (res.getUri().equals(uri)) {
			// Replacement needs the father; at the root level father is null.
			if (newRes != null) {
				this.replaceResource(father, res, newRes);
			}
			return res;
			// If not, test if it is an annotation,
		} else {
			// copy the list of annotations to avoid ConcurrentModificationException.
			final List<Annotation> listAnnotCopy = new ArrayList<Annotation>(res.getAnnotation());
			// The search is depth first: this resource, then its annotations, then its media units
			// for a ComposedUnit, then its segments for a MediaUnit. The first match wins.
			Resource ret = null;
			// search into the annotation's resources
			final Iterator<Annotation> itAnnot = listAnnotCopy.iterator();
			while (ret == null && itAnnot.hasNext()) {
				ret = this.getResourceInside(itAnnot.next(), uri, newRes, res);
			}
			if (ret != null) {
				return ret;
			} else if (res instanceof ComposedUnit) {
				final ComposedUnit comp = (ComposedUnit) res;
				// copy the list of media units to avoid ConcurrentModificationException.
				final List<MediaUnit> listMediaUnitCopy = new ArrayList<MediaUnit>(comp.getMediaUnit());
				// search into the media's resources
				final Iterator<MediaUnit> itMed = listMediaUnitCopy.iterator();
				while (ret == null && itMed.hasNext()) {
					ret = this.getResourceInside(itMed.next(), uri, newRes, res);
				}
				if (ret != null) {
					return ret;
				}
			}
			if (res instanceof MediaUnit) {
				final MediaUnit med = (MediaUnit) res;
				// copy the list of segments to avoid ConcurrentModificationException.
				final List<Segment> listSegmentCopy = new ArrayList<Segment>(med.getSegment());
				// search into the segments
				final Iterator<Segment> itSeg = listSegmentCopy.iterator();
				while (ret == null && itSeg.hasNext()) {
					ret = this.getResourceInside(itSeg.next(), uri, newRes, res);
				}
				if (ret != null) {
					return ret;
				}
			}

			return ret;
		}
	}

	/**
	 * To replace oldRes by newRes into the father.
	 * 
	 * @param father
	 *            The father of the resource to override.
	 * @param oldRes
	 *            The resource to override. Nust be an child of the father.
	 * @param newRes
	 *            The resource used to override the old one. It must be more detailed than the old one.
	 * @throws WebLabCheckedException
	 *             If both resources are not in a parent/child relationship.
	 */
	protected void replaceResource(final Resource father, final Resource oldRes, final Resource newRes)
			throws WebLabCheckedException {
		if (newRes instanceof Segment && father instanceof MediaUnit) {
			final Segment newSeg = (Segment) newRes;
			final MediaUnit fatherMU = (MediaUnit) father;
			// The index is taken before removal and the new child is inserted at that same index,
			// so the sibling order is kept. The father must contain oldRes, otherwise indexOf
			// returns -1 and add fails.
			final int index = fatherMU.getSegment().indexOf(oldRes);
			fatherMU.getSegment().remove(oldRes);
			fatherMU.getSegment().add(index, newSeg);
		} else if (newRes instanceof MediaUnit && father instanceof ComposedUnit) {
			final MediaUnit newMed = (MediaUnit) newRes;
			final ComposedUnit fatherCU = (ComposedUnit) father;
			final int index = fatherCU.getMediaUnit().indexOf(oldRes);
			fatherCU.getMediaUnit().remove(oldRes);
			fatherCU.getMediaUnit().add(index, newMed);
		} else if (newRes instanceof Annotation) {
			final Annotation newAnnot = (Annotation) newRes;
			final int index = father.getAnnotation().indexOf(oldRes);
			father.getAnnotation().remove(oldRes);
			father.getAnnotation().add(index, newAnnot);
		} else {
			throw new WebLabCheckedException("In the document repository, the uri '" + newRes.getUri() + "' is a '"
					+ oldRes.getClass() + "' and is not replacable by a '" + newRes.getClass() + "'.");
		}
	}

	/**
	 * To read a resource from a file.
	 * 
	 * @param fileName
	 *            the name of the file to read.
	 * @return the resource loaded from the file.
	 * @throws WebLabCheckedException
	 *             the filename is null, not a file or unable to read it.
	 * @throws FileNotFoundException
	 *             if the file cannot be found.
	 */
	protected synchronized Resource loadFile(final String fileName) throws WebLabCheckedException,
			FileNotFoundException {
		Resource res = null;
		// This method is synchronized on the same monitor as writeFile, so within one instance a
		// read never sees a file that is only partly written.
		final FileInputStream fis = new FileInputStream(this.fileInRepository(fileName));

		try {
			res = this.wlm.unmarshal(fis, Resource.class);
		} finally {
			try {
				fis.close();
			} catch (final IOException ioe) {
				LogFactory.getLog(this.getClass()).warn("Unable to close stream.");
			}
		}

		return res;
	}

	/**
	 * To resolve a file name against the repository folder, making sure it does not leave it.
	 * 
	 * @param fileName
	 *            the name of the file, relative to the repository folder.
	 * @return the file inside the repository folder.
	 * @throws FileNotFoundException
	 *             if the file name does not denote a file inside the repository folder.
	 */
	private File fileInRepository(final String fileName) throws FileNotFoundException {
		// Both paths are made canonical so that ".." segments and symbolic links are resolved
		// before the containment check.
		final File base = this.pathToFS.getAbsoluteFile();
		final File file = new File(base, fileName);
		final String basePath;
		final String filePath;
		try {
			basePath = base.getCanonicalPath();
			filePath = file.getCanonicalPath();
		} catch (final IOException ioe) {
			throw new FileNotFoundException("Unable to resolve file '" + fileName + "'.");
		}
		// The separator is appended so that a base of "/data/repo" does not accept
		// "/data/repo2/x.xml" as being inside it.
		final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.startsWith(prefix)) {
			throw new FileNotFoundException("File '" + fileName + "' is not inside the repository folder.");
		}
		return file;
	}

	/**
	 * To change the URI of the given resource.
	 * 
	 * @param res
	 *            the resource to save.
	 * @return the modified copy of the resource, or the resource itself if no modification is needed.
	 * @throws WebLabCheckedException
	 *             Unable to create a new URI.
	 */
	protected Resource changeUri(final Resource res) throws WebLabCheckedException {
		RepoRI wlRi = null;
		Resource ret = null;

		try {
			wlRi = new RepoRI(res.getUri());
		} catch (final WebLabCheckedException wlce) {
			LogFactory.getLog(this.getClass()).warn("Unable to load a valid WLRI: '" + res.getUri() + "'.", wlce);
		}

		// A URI that cannot be parsed, or that names another repository, is always rewritten into
		// this repository.
		if (wlRi == null || !wlRi.getIdReference().equals(this.repositoryID)) {
			// Create new wluri
			wlRi = new RepoRI(RepoRI.WLRI_SCHEME + "://" + this.repositoryID + "/" + this.getUniqueResource());
			ret = this.replaceUri(res, wlRi.toString());
		} else {
			File file;
			try {
				// An id that would resolve outside the folder is treated the same as a missing
				// file.
				file = this.fileInRepository(wlRi.getIdResource() + ".xml");
			} catch (final FileNotFoundException fnfe) {
				file = null;
			}
			// A URI of this repository with no stored file is also rewritten, so an id that was
			// never produced by getUniqueResource is not reused.
			if (file == null || !file.exists()) {
				// No stored file for this uri, create a new wluri
				wlRi = new RepoRI(RepoRI.WLRI_SCHEME + "://" + this.repositoryID + "/" + this.getUniqueResource());
				ret = this.replaceUri(res, wlRi.toString());
			} else {
				// Here the caller's own object is returned, not a copy.
				ret = res;
			}
		}

		return ret;
	}

	/**
	 * To get an URI which is not used by another document.
	 * 
	 * @return the unique uri, without the repository identifier.
	 */
	protected String getUniqueResource() {
		// To keep documents sorted, we suffix files name by an increasing int
		int max = -1;
		if (this.currentFolder != null) {
			// Once the current folder holds filePerFolder entries or more, a new folder is
			// started. A limit of 0 or less starts a new folder on every call.
			if (this.currentFolder.listFiles().length >= this.filePerFolder) {
				this.currentFolder = this.createNewFolder();
			}
		} else {
			this.currentFolder = this.createNewFolder();
		}
		for (final File file : this.currentFolder.listFiles()) {
			// Every entry is assumed to end with a four-character extension such as ".xml".
			final String fileName = file.getName().substring(0, file.getName().length() - 4);

			if (fileName.startsWith(this.filePrefix)) {
				// Any name that starts with the prefix must carry only digits after it, otherwise
				// parseInt throws NumberFormatException.
				final int val = Integer.parseInt(fileName.substring(this.filePrefix.length()));
				if (val > max) {
					max = val;
				}
			}
		}

		// With "res_0.xml" and "res_4.xml" in folder "1300000000000", max is 4 and the result is
		// "1300000000000/res_5". An empty folder gives "res_0".
		return this.currentFolder.getName() + "/" + this.filePrefix + (max + 1);
	}

	/**
	 * To create a new folder into the file system.
	 * 
	 * @return the new {@code Folder}.
	 */
	protected File createNewFolder() {
		// The folder name is the current time in milliseconds.
		final File folder = new File(this.pathToFS.getAbsolutePath() + "/" + System.currentTimeMillis());
		// Two calls in the same millisecond return the same existing folder.
		final boolean created = folder.exists() || folder.mkdirs();
		if (!created) {
			LogFactory.getLog(this.getClass()).warn(
					"Unable to create folder '" + folder.getAbsolutePath() + "' RuntimeException may appear later.");
		}
		return folder;
	}

	/**
	 * To replace the old URI by the given one inside the resource.
	 * 
	 * @param res
	 *            the resource to use.
	 * @param uri
	 *            the new URI to set.
	 * @return the modified copy of the original resource.
	 * @throws WebLabCheckedException
	 *             Unable to create a new URI.
	 */
	protected Resource replaceUri(final Resource res, final String uri) throws WebLabCheckedException {
		URI wlRi = null;
		final Resource ret;
		try {
			wlRi = new URI(res.getUri());
		} catch (final URISyntaxException urise) {
			throw new WebLabCheckedException("Unvalid URI: '" + res.getUri() + "'.", urise);
		}
		String oldUri = wlRi.toString();
		if (wlRi.getFragment() != null) {
			// Only the part before '#' is replaced, so sub-resources that use fragments of the
			// same base URI follow the new base.
			oldUri = res.getUri().substring(0, res.getUri().indexOf('#'));
		}
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final String newXmlStr;
		try {
			this.wlm.marshalResource(res, baos);
			// Literal replacement: the uris may contain regex characters such as '?'.
			newXmlStr = baos.toString("UTF-8").replace(oldUri, uri);
		} catch (final UnsupportedEncodingException uee) {
			throw new WebLabCheckedException("Unable to handle encoding.", uee);
		} finally {
			try {
				baos.close();
			} catch (final IOException ioe) {
				LogFactory.getLog(this.getClass()).warn("Unable to close stream.", ioe);
			}
		}
		final ByteArrayInputStream bais;
		try {

			bais = new ByteArrayInputStream(newXmlStr.getBytes("UTF-8"));
		} catch (final UnsupportedEncodingException uee) {
			throw new WebLabCheckedException("Unable to handle encoding.", uee);
		}
		try {
			// Unmarshalling yields a new tree; the resource that was passed in keeps its old URIs.
			ret = this.wlm.unmarshal(bais, Resource.class);
		} finally {
			try {
				bais.close();
			} catch (final IOException ioe) {
				LogFactory.getLog(this.getClass()).warn("Unable to close stream.", ioe);
			}
		}

		return ret;
	}

	/**
	 * To write the resource into a file.
	 * 
	 * @param wlRi
	 *            the URI of the resource.
	 * @param res
	 *            the resource to save.
	 * @throws FileNotFoundException
	 *             If the file can not be open to write.
	 * @throws WebLabCheckedException
	 *             If the existing file cannot be loaded or lacks the resource, or the resource cannot be written.
	 */
	protected synchronized void writeFile(final RepoRI wlRi, final Resource res) throws FileNotFoundException,
			WebLabCheckedException {
		final File saveFile = this.fileInRepository(wlRi.getIdResource() + ".xml");
		// It is used in case of updating a resource (just a little part of
		// it).
		final Resource newRes;

		// There is already one file, yet it must be annotated (another format than existing)
		if (saveFile.exists() && wlRi.getFragment() != null) {
			// A URI with a fragment names a part of an already stored document: the full document
			// is loaded, the matching sub-resource is swapped for res in place, and the full
			// document is written back.
			newRes = this.loadFile(wlRi.getIdResource() + ".xml");
			if (this.getResourceInside(newRes, res.getUri(), res) == null) {
				throw new WebLabCheckedException("Uri '" + res.getUri() + "' is not present in the repository.");
			}
		} else {
			// Without a fragment, or with no file yet, res alone becomes the whole content of the
			// file.
			newRes = res;
		}

		// Opening the stream truncates any existing file before marshalling, so a marshalling
		// failure leaves it incomplete.
		final FileOutputStream os = new FileOutputStream(saveFile);
		try {
			this.wlm.marshalResource(newRes, os);
		} finally {
			try {
				os.close();
			} catch (final IOException ioe) {
				LogFactory.getLog(this.getClass()).warn("Unable to close stream.", ioe);
			}
		}
	}

	// /////////////////////////////////////////
	// Static Methods //
	// /////////////////////////////////////////
	/**
	 * To create a <code>FileRepository</code> from the properties file found in the ClassLoader.
	 * 
	 * @return <code>FileRepository</code> built from the through the file found in the ClassLoader.
	 * @throws WebLabCheckedException
	 *             If the file does not exists or is a folder.
	 */
	public static FileRepository newInstance() throws WebLabCheckedException {
		// This resolves to "filerepository.properties", looked up at the root of the classpath.
		final String defaultFileName = FileRepository.class.getSimpleName().toLowerCase(Locale.getDefault())
				+ ".properties";
		final URL fileUrl;
		try {
			final Enumeration<URL> urls = FileRepository.class.getClassLoader().getResources(defaultFileName);
			if (!urls.hasMoreElements()) {
				throw new WebLabCheckedException("No file '" + defaultFileName + "' founded in the classpath.");
			}
			// When several copies exist, the first one returned by the class loader is used and
			// the rest are only reported.
			fileUrl = urls.nextElement();
			if (urls.hasMoreElements()) {
				LogFactory.getLog(FileRepository.class).warn(
						"Founded more than one '" + defaultFileName + "' in the classpath.\nLoaded : '" + fileUrl + "'.");
			}
		} catch (final IOException ioe) {
			throw new WebLabCheckedException("No file '" + defaultFileName + "' founded in the classpath.", ioe);
		}

		return FileRepository.newInstance(fileUrl);
	}

	/**
	 * To create a FileRepository from the properties file at the given URL.
	 * 
	 * @param fileUrl
	 *            URL of the file.
	 * @return <code>FileRepository</code> built from the through the parameter file.
	 * @throws WebLabCheckedException
	 *             If the file does not exists or is a folder.
	 */
	public static FileRepository newInstance(final URL fileUrl) throws WebLabCheckedException {
		final Properties prop = new Properties();
		final InputStream fis;
		final FileRepository rep = new FileRepository();
		// The key for the storage folder is the same lower-cased class name, "filerepository".
		final String propName = FileRepository.class.getSimpleName().toLowerCase(Locale.getDefault());

		try {
			fis = fileUrl.openStream();
		} catch (final IOException ioe) {
			throw new WebLabCheckedException("Unable to load properties from file: " + fileUrl, ioe);
		}
		try {
			prop.load(fis);
		} catch (final IOException ioe) {
			throw new WebLabCheckedException("Unable to load properties from file: " + fileUrl, ioe);
		} finally {
			try {
				fis.close();
			} catch (final IOException ioe) {
				LogFactory.getLog(FileRepository.class).warn("Unable to close stream.", ioe);
			}
		}

		// First, load the path to the file system
		final String path = prop.getProperty(propName);

		// The folder property is mandatory, unlike filePerFolder.
		if (path == null) {
			throw new WebLabCheckedException("Property '" + propName + "' not founded in '" + fileUrl + "'.");
		}

		// This also creates the first timestamp folder, before filePerFolder is read.
		rep.setPathToFS(path);

		// Second, load the files per folder
		try {
			// A missing or non-numeric value makes parseInt throw; the exception is caught and the
			// default of 100 is kept.
			rep.setFilePerFolder(Integer.parseInt(prop.getProperty("filePerFolder")));
		} catch (final Exception e) {
			LogFactory.getLog(FileRepository.class).warn("Unable to load the property 'filePerFolder'.", e);
		}
		return rep;
	}

}
