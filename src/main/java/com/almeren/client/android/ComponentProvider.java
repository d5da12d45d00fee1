package com.almeren.client.android;

/**
 * A component provider provides Placed Client components.
 */
interface ComponentProvider {
  /**
   * Returns the version of the ComponentProvider.
   */
  int getVersion();

  /**
   * Returns the component for the given class.
   *
   * @throws ClientException if the component cannot be returned or created
   */
  <T> T getComponent(Class<T> componentClass) throws ClientException;
}
