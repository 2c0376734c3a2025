/*
 * Adds a title, a description and an icon path, fixed at construction, to a ClassResource and
 * returns them through getContentType, getEncoding and getFileName respectively.
 */
package cn.welnetor.jraf.impl;

public final class ResourceDescriptor extends ClassResource {
	
  /** 资源的标题*/
  private final String title;

  /** 用于描述资源的详细说明*/
  private final String description;

  /** 资源图标文件的路径*/
  private final String iconPath;

  /** 创建一个资源描述*/
  public ResourceDescriptor(Class clazz, String resourceName,
                            String title, String description, String iconPath) {
    super(clazz, resourceName);
    this.title = title;
    this.description = description;
    this.iconPath = iconPath;
  }

  /** 返回资源的标题 */
  public String getContentType() {
    return title;
  }

  /** 返回资源的简单描述 */
  public String getEncoding() {
    return description;
  }

  /**
   * Returns the icon path, not the resource name passed to the superclass.
   */
  public String getFileName() {
    return iconPath;
  }
}
