/*
 * Defines field-less event types for the app event bus; subscribers match on the type alone, for
 * example VideoListFragment posts the scroll events and listens for ListTypeChangedEvent,
 * VideoSavedEvent and VideoDeletedEvent.
 */
package renlabex.statusdownloader.helper;

//Events posted on the event bus

public class BusEvents {

  public static class FontChangedEvent {

  }

  public static class ScrollUpEvent {

  }

  public static class ScrollDownEvent {

  }

  public static class StartVideoEvent {

  }

  public static class NextVideoEvent {

  }

  public static class ImageSavedEvent {

  }

  public static class VideoSavedEvent {

  }

  public static class VideoDeletedEvent {

  }

  public static class ImageDeletedEvent {

  }

  public static class UpdateSavedListEvent {
  }

  public static class DownloadEvent {
  }

  public static class ListTypeChangedEvent {
  }
}
