package org.ow2.weblab.repository.file;

import org.zaltaza.core.exception.WebLabCheckedException;
import org.zaltaza.core.model.Annotation;
import org.zaltaza.core.model.ComposedUnit;
import org.zaltaza.core.model.MediaUnit;
import org.zaltaza.core.model.Resource;
import org.zaltaza.core.model.Segment;

/**
 * An example of use: stores a document, gets it and one of its parts back, and updates that part.
 */
public final class FileRepositoryExample {

	/**
	 * Not to be built.
	 */
	private FileRepositoryExample() {
		// Only main is used.
	}

	/**
	 * Runs the example on the repository named in filerepository.properties.
	 * 
	 * @param args
	 *            not used.
	 * @throws WebLabCheckedException
	 *             If the repository cannot be opened, or a resource stored or read.
	 */
	public static void main(final String[] args) throws WebLabCheckedException {
		// Throws WebLabCheckedException, ending the example, if the repository cannot be opened.
		final FileRepository repository = FileRepository.newInstance();

		// The URIs set here are not kept. A new document is stored under a URI the repository
		// gives it, and its parts keep only their fragments after that URI.
		final ComposedUnit document = new ComposedUnit();
		document.setUri("weblab://example/doc");
		final MediaUnit media = new MediaUnit();
		media.setUri("weblab://example/doc#media");
		for (final String name : new String[] { "first", "second" }) {
			final Segment segment = new Segment();
			segment.setUri("weblab://example/doc#" + name);
			media.getSegment().add(segment);
		}
		final Annotation annotation = new Annotation();
		annotation.setUri("weblab://example/doc#annotation");
		document.getAnnotation().add(annotation);
		document.getMediaUnit().add(media);

		final String uri = repository.saveResource(document);
		System.out.println("Stored under: " + uri);
		System.out.println("Read back:");
		FileRepositoryExample.print("  ", repository.getResource(uri));

		// This works only because parts keep their fragment under the new URI, so "#first" still
		// names the first segment.
		final String partUri = uri + "#first";
		System.out.println("Part read back:");
		FileRepositoryExample.print("  ", repository.getResource(partUri));

		// A segment saved under a part's URI replaces that part inside the stored document instead
		// of starting a new file. The whole segment is swapped, so what the part held before gives
		// way to what this one holds.
		final Segment update = new Segment();
		update.setUri(partUri);
		final Annotation note = new Annotation();
		note.setUri(partUri + "-note");
		update.getAnnotation().add(note);
		System.out.println("Updated under: " + repository.saveResource(update));
		System.out.println("Part read again:");
		FileRepositoryExample.print("  ", repository.getResource(partUri));
		System.out.println("Document read again:");
		FileRepositoryExample.print("  ", repository.getResource(uri));
	}

	/**
	 * Prints a resource and the resources it holds, one a line, each level indented further.
	 * 
	 * @param indent
	 *            the indent of this resource.
	 * @param resource
	 *            the resource to print.
	 */
	private static void print(final String indent, final Resource resource) {
		// Each level adds two spaces. For example, a segment under the media unit under the
		// document is printed with six.
		System.out.println(indent + resource.getClass().getSimpleName() + " " + resource.getUri());
		for (final Annotation annotation : resource.getAnnotation()) {
			FileRepositoryExample.print(indent + "  ", annotation);
		}
		// These are two separate ifs, not else-if. A ComposedUnit is also a MediaUnit, so it
		// prints its media units and then its own segments.
		if (resource instanceof ComposedUnit) {
			for (final MediaUnit media : ((ComposedUnit) resource).getMediaUnit()) {
				FileRepositoryExample.print(indent + "  ", media);
			}
		}
		if (resource instanceof MediaUnit) {
			for (final Segment segment : ((MediaUnit) resource).getSegment()) {
				FileRepositoryExample.print(indent + "  ", segment);
			}
		}
	}
}
