package cn.welnetor.jraf.impl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ClassResource implements ContentSource {

	private final Class resourceClass;
    private final String resourceName;

    protected ClassResource(final Class resourceClass, final String resourceName) {
      this.resourceClass = resourceClass;
      this.resourceName = resourceName;
    }

    @Override
    public InputStream openStream() throws IOException {
      InputStream in = resourceClass.getResourceAsStream(resourceName);

      if (in == null) {
        throw new FileNotFoundException(resourceName);
      }

      return in;
    }

    @Override
    public boolean equals(Object that) {
      if (!(that instanceof ClassResource)) {
        return false;
      }

      ClassResource classRes = (ClassResource) that;

      return resourceClass.getResource(resourceName).equals(classRes.resourceClass.getResource(classRes.resourceName)) &&
             getContentType().equals(classRes.getContentType());
    }
}
