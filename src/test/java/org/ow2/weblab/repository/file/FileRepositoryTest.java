package org.ow2.weblab.repository.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zaltaza.core.exception.WebLabCheckedException;
import org.zaltaza.core.model.Annotation;
import org.zaltaza.core.model.ComposedUnit;
import org.zaltaza.core.model.MediaUnit;
import org.zaltaza.core.model.Resource;
import org.zaltaza.core.model.Segment;

/**
 * Tests of {@link FileRepository}, used as a caller would, on a temporary folder.
 */
public class FileRepositoryTest {

	/**
	 * The temporary folder of each test.
	 */
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The repository under test, stored in the temporary folder.
	 */
	private FileRepository repo;

	/**
	 * Opens a repository in the temporary folder.
	 * 
	 * @throws Exception
	 *             If it cannot be opened.
	 */
	@Before
	public void setUp() throws Exception {
		this.repo = new FileRepository();
		// The repo folder does not exist yet, and each test gets a fresh one.
		this.repo.setPathToFS(new File(this.tmp.getRoot(), "repo"));
	}

	/**
	 * Builds a resource of the given class with the given URI.
	 * 
	 * @param <T>
	 *            the class of the resource.
	 * @param clazz
	 *            the class of the resource.
	 * @param uri
	 *            its URI.
	 * @return the resource.
	 * @throws Exception
	 *             If it cannot be built.
	 */
	private static <T extends Resource> T res(final Class<T> clazz, final String uri) throws Exception {
		// This needs a public no-argument constructor, which every model class used here has.
		final T res = clazz.getConstructor().newInstance();
		res.setUri(uri);
		return res;
	}

	/**
	 * Builds a composed unit with an annotation and a media unit of three segments, the first one annotated.
	 * 
	 * @param uri
	 *            the URI of the document; its parts are fragments of it.
	 * @return the document.
	 * @throws Exception
	 *             If it cannot be built.
	 */
	private static ComposedUnit document(final String uri) throws Exception {
		final ComposedUnit doc = FileRepositoryTest.res(ComposedUnit.class, uri);
		doc.getAnnotation().add(FileRepositoryTest.res(Annotation.class, uri + "#a"));
		final MediaUnit media = FileRepositoryTest.res(MediaUnit.class, uri + "#m");
		for (int i = 0; i < 3; i++) {
			media.getSegment().add(FileRepositoryTest.res(Segment.class, uri + "#s" + i));
		}
		// Only the first segment is annotated, so "#s0-a" sits three levels below the document.
		media.getSegment().get(0).getAnnotation().add(FileRepositoryTest.res(Annotation.class, uri + "#s0-a"));
		doc.getMediaUnit().add(media);
		return doc;
	}

	/**
	 * A repository opens from a settings file; a non-numeric filePerFolder keeps the default; no folder is refused.
	 * 
	 * @throws Exception
	 *             If the test fails.
	 */
	@Test
	public void opensFromSettings() throws Exception {
		final File folder = new File(this.tmp.getRoot(), "store");
		final File props = this.tmp.newFile("filerepository.properties");
		// Backslashes are turned into slashes because a properties file reads a backslash as an
		// escape. ISO-8859-1 is the encoding Properties reads from a stream.
		Files.write(props.toPath(), ("filerepository=" + folder.getAbsolutePath().replace('\\', '/')
				+ "\nfilePerFolder=many\n").getBytes(StandardCharsets.ISO_8859_1));
		final FileRepository opened = FileRepository.newInstance(props.toURI().toURL());
		assertEquals(folder, opened.getPathToFS());
		assertTrue(folder.isDirectory());
		// "many" is not a number, so the default is kept and opening does not fail.
		assertEquals(FileRepository.DEFAULT_FILE_PER_FOLDER, opened.getFilePerFolder());

		// The file is rewritten without a filerepository key, so no folder is named.
		Files.write(props.toPath(), "filePerFolder=5\n".getBytes(StandardCharsets.ISO_8859_1));
		assertThrows(WebLabCheckedException.class, () -> FileRepository.newInstance(props.toURI().toURL()));
	}

	/**
	 * A repository set up in code stores under its own id, prefix and folder; a file as folder is refused.
	 * 
	 * @throws Exception
	 *             If the test fails.
	 */
	@Test
	public void setsUpInCode() throws Exception {
		final FileRepository coded = new FileRepository();
		coded.setPathToFS(new File(this.tmp.getRoot(), "coded").getAbsolutePath());
		coded.setRepositoryID("mine");
		coded.setFilePrefix("doc_");
		coded.setFilePerFolder(10);
		coded.setCurrentFolder(new File(coded.getPathToFS(), "here"));
		// "x:y" is not a URI of this repository, so the segment is stored as new.
		assertEquals("weblab://mine/here/doc_0", coded.saveResource(FileRepositoryTest.res(Segment.class, "x:y")));
		assertTrue(new File(this.tmp.getRoot(), "coded/here/doc_0.xml").isFile());

		final File file = this.tmp.newFile();
		assertThrows(WebLabCheckedException.class, () -> coded.setPathToFS(file));
		// The cast picks the String overload of setPathToFS.
		assertThrows(WebLabCheckedException.class, () -> coded.setPathToFS((String) null));
	}

	/**
	 * A new resource gets a new URI that its parts follow, in a file of its own, numbers growing.
	 * 
	 * @throws Exception
	 *             If the test fails.
	 */
	@Test
	public void storesNewResources() throws Exception {
		final String uri = this.repo.saveResource(FileRepositoryTest.document("http://example.org/doc"));
		final String folder = this.repo.getCurrentFolder().getName();
		// With the defaults, the id is "fileRepository", the prefix is "res_", and numbering
		// starts at 0 in the current folder.
		assertEquals("weblab://fileRepository/" + folder + "/res_0", uri);
		assertTrue(new File(this.repo.getPathToFS(), folder + "/res_0.xml").isFile());
		assertEquals(uri + "#s2", this.repo.getResource(uri + "#s2").getUri());

		// A URI of this repository that is not stored is not kept.
		assertEquals("weblab://fileRepository/" + folder + "/res_1",
				this.repo.saveResource(FileRepositoryTest.res(Annotation.class, "weblab://fileRepository/1/res_9")));

		// Resources saved at the same time each get a URI of their own.
		final ExecutorService pool = Executors.newFixedThreadPool(8);
		// The same save task is run 40 times on 8 threads. get() rethrows a failed save, and 40
		// distinct URIs means no number was handed out twice.
		final List<Callable<String>> saves = Collections.nCopies(40,
				() -> this.repo.saveResource(FileRepositoryTest.res(Segment.class, "x:y")));
		final Set<String> uris = new HashSet<String>();
		for (final Future<String> saved : pool.invokeAll(saves)) {
			uris.add(saved.get());
		}
		pool.shutdown();
		assertEquals(40, uris.size());
	}

	/**
	 * Once a folder holds filePerFolder files, a new folder starts.
	 * 
	 * @throws Exception
	 *             If the test fails.
	 */
	@Test
	public void startsNewFolderWhenFull() throws Exception {
		// With one file a folder, every save fills the folder it lands in.
		this.repo.setFilePerFolder(1);
		final String first = this.repo.saveResource(FileRepositoryTest.res(Segment.class, "x:1"));
		// Folders are named after the current millisecond.
		Thread.sleep(5);
		final String second = this.repo.saveResource(FileRepositoryTest.res(Segment.class, "x:2"));
		assertTrue(first, first.endsWith("/res_0"));
		assertTrue(second, second.endsWith("/res_0"));
		assertNotEquals(first, second);
		// Numbering restarts in each folder, so both URIs end in res_0 yet lie in two different
		// folders.
		assertEquals(2, this.repo.getPathToFS().listFiles().length);
	}

	/**
	 * A stored document saved again under its URI is overwritten.
	 * 
	 * @throws Exception
	 *             If the test fails.
	 */
	@Test
	public void replacesStoredDocument() throws Exception {
		final String uri = this.repo.saveResource(FileRepositoryTest.document("http://example.org/doc"));
		// Saving under the document's own URI overwrites its file whole, even with another class.
		// No new file is written.
		assertEquals(uri, this.repo.saveResource(FileRepositoryTest.res(MediaUnit.class, uri)));
		final Resource read = this.repo.getResource(uri);
		assertSame(MediaUnit.class, read.getClass());
		assertTrue(((MediaUnit) read).getSegment().isEmpty());
		assertEquals(1, this.repo.getCurrentFolder().listFiles().length);
	}

	/**
	 * A segment, a media unit and an annotation are swapped in place; a part of another kind is refused.
	 * 
	 * @throws Exception
	 *             If the test fails.
	 */
	@Test
	public void updatesOnePart() throws Exception {
		final String uri = this.repo.saveResource(FileRepositoryTest.document("http://example.org/doc"));
		final Segment seg = FileRepositoryTest.res(Segment.class, uri + "#s1");
		seg.getAnnotation().add(FileRepositoryTest.res(Annotation.class, uri + "#s1-a"));
		// The returned URI is the part's own. The part keeps its place (index 1) and its siblings
		// are untouched.
		assertEquals(uri + "#s1", this.repo.saveResource(seg));
		final List<Segment> segments = ((MediaUnit) this.repo.getResource(uri + "#m")).getSegment();
		assertEquals(3, segments.size());
		assertEquals(uri + "#s1", segments.get(1).getUri());
		assertEquals(uri + "#s1-a", segments.get(1).getAnnotation().get(0).getUri());
		assertEquals(uri + "#s2", segments.get(2).getUri());
		// A part must be replaced by its own kind. The refused save leaves the stored segment as
		// it was.
		assertThrows(WebLabCheckedException.class,
				() -> this.repo.saveResource(FileRepositoryTest.res(MediaUnit.class, uri + "#s2")));
		assertSame(Segment.class, this.repo.getResource(uri + "#s2").getClass());
		// A part that the stored document does not hold is refused, not dropped.
		assertThrows(WebLabCheckedException.class,
				() -> this.repo.saveResource(FileRepositoryTest.res(Segment.class, uri + "#s3")));

		final Annotation annot = FileRepositoryTest.res(Annotation.class, uri + "#a");
		annot.getAnnotation().add(FileRepositoryTest.res(Annotation.class, uri + "#a-a"));
		this.repo.saveResource(annot);
		// This is accepted because a ComposedUnit is a MediaUnit.
		this.repo.saveResource(FileRepositoryTest.res(ComposedUnit.class, uri + "#m"));
		final ComposedUnit doc = (ComposedUnit) this.repo.getResource(uri);
		assertEquals(uri + "#a-a", doc.getAnnotation().get(0).getAnnotation().get(0).getUri());
		assertSame(ComposedUnit.class, doc.getMediaUnit().get(0).getClass());
	}

	/**
	 * The whole document and its parts at any depth come back with their classes; an unknown URI is refused.
	 * 
	 * @throws Exception
	 *             If the test fails.
	 */
	@Test
	public void getsResourcesBack() throws Exception {
		final String uri = this.repo.saveResource(FileRepositoryTest.document("http://example.org/doc"));
		assertSame(ComposedUnit.class, this.repo.getResource(uri).getClass());
		assertSame(Annotation.class, this.repo.getResource(uri + "#a").getClass());
		assertSame(MediaUnit.class, this.repo.getResource(uri + "#m").getClass());
		assertSame(Segment.class, this.repo.getResource(uri + "#s2").getClass());
		assertSame(Annotation.class, this.repo.getResource(uri + "#s0-a").getClass());

		assertThrows(WebLabCheckedException.class, () -> this.repo.getResource(uri + "#none"));
		// "9" is appended to the resource name, giving res_09, which is not stored.
		assertThrows(WebLabCheckedException.class, () -> this.repo.getResource(uri + "9"));
	}

	/**
	 * A URI whose file would lie outside the storage folder is neither read nor written.
	 * 
	 * @throws Exception
	 *             If the test fails.
	 */
	@Test
	public void staysInsideFolder() throws Exception {
		// The storage folder is tmp/repo, so this URI points at tmp/outside.xml.
		final String uri = "weblab://fileRepository/../outside";
		final File outside = this.tmp.newFile("outside.xml");
		final String xml = "<segment uri=\"" + uri + "\"/>";
		Files.write(outside.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		assertThrows(WebLabCheckedException.class, () -> this.repo.getResource(uri));
		// The outside URI is treated as not stored, so the resource gets a new URI inside the
		// folder and outside.xml keeps its bytes.
		assertTrue(this.repo.saveResource(FileRepositoryTest.res(Segment.class, uri)).endsWith("/res_0"));
		assertEquals(xml, new String(Files.readAllBytes(outside.toPath()), StandardCharsets.UTF_8));
	}
}
