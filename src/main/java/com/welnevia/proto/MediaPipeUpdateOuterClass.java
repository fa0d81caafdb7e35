package com.welnevia.proto;

public final class MediaPipeUpdateOuterClass {
  private MediaPipeUpdateOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf type {@code MediaPipeUpdate}
   */
  public static final class MediaPipeUpdate extends
      com.google.protobuf.GeneratedMessageLite<
          MediaPipeUpdate, MediaPipeUpdate.Builder> implements
      // @@protoc_insertion_point(message_implements:MediaPipeUpdate)
      MediaPipeUpdateOrBuilder {
    private MediaPipeUpdate() {
      faceLandmarks_ = emptyFloatList();
      faceBlendShapes_ = emptyFloatList();
    }
    public static final int FACELANDMARKS_FIELD_NUMBER = 2;
    private com.google.protobuf.Internal.FloatList faceLandmarks_;
    /**
     * <code>repeated float faceLandmarks = 2;</code>
     * @return A list containing the faceLandmarks.
     */
    @java.lang.Override
    public java.util.List<java.lang.Float>
        getFaceLandmarksList() {
      return faceLandmarks_;
    }
    /**
     * <code>repeated float faceLandmarks = 2;</code>
     * @return The count of faceLandmarks.
     */
    @java.lang.Override
    public int getFaceLandmarksCount() {
      return faceLandmarks_.size();
    }
    /**
     * <code>repeated float faceLandmarks = 2;</code>
     * @param index The index of the element to return.
     * @return The faceLandmarks at the given index.
     */
    @java.lang.Override
    public float getFaceLandmarks(int index) {
      return faceLandmarks_.getFloat(index);
    }
    private void ensureFaceLandmarksIsMutable() {
      com.google.protobuf.Internal.FloatList tmp = faceLandmarks_;
      if (!tmp.isModifiable()) {
        faceLandmarks_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated float faceLandmarks = 2;</code>
     * @param index The index to set the value at.
     * @param value The faceLandmarks to set.
     */
    private void setFaceLandmarks(
        int index, float value) {
      ensureFaceLandmarksIsMutable();
      faceLandmarks_.setFloat(index, value);
    }
    /**
     * <code>repeated float faceLandmarks = 2;</code>
     * @param value The faceLandmarks to add.
     */
    private void addFaceLandmarks(float value) {
      ensureFaceLandmarksIsMutable();
      faceLandmarks_.addFloat(value);
    }
    /**
     * <code>repeated float faceLandmarks = 2;</code>
     * @param values The faceLandmarks to add.
     */
    private void addAllFaceLandmarks(
        java.lang.Iterable<? extends java.lang.Float> values) {
      ensureFaceLandmarksIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, faceLandmarks_);
    }
    /**
     * <code>repeated float faceLandmarks = 2;</code>
     */
    private void clearFaceLandmarks() {
      faceLandmarks_ = emptyFloatList();
    }

    public static final int FACEBLENDSHAPES_FIELD_NUMBER = 3;
    private com.google.protobuf.Internal.FloatList faceBlendShapes_;
    /**
     * <code>repeated float faceBlendShapes = 3;</code>
     * @return A list containing the faceBlendShapes.
     */
    @java.lang.Override
    public java.util.List<java.lang.Float>
        getFaceBlendShapesList() {
      return faceBlendShapes_;
    }
    /**
     * <code>repeated float faceBlendShapes = 3;</code>
     * @return The count of faceBlendShapes.
     */
    @java.lang.Override
    public int getFaceBlendShapesCount() {
      return faceBlendShapes_.size();
    }
    /**
     * <code>repeated float faceBlendShapes = 3;</code>
     * @param index The index of the element to return.
     * @return The faceBlendShapes at the given index.
     */
    @java.lang.Override
    public float getFaceBlendShapes(int index) {
      return faceBlendShapes_.getFloat(index);
    }
    private void ensureFaceBlendShapesIsMutable() {
      com.google.protobuf.Internal.FloatList tmp = faceBlendShapes_;
      if (!tmp.isModifiable()) {
        faceBlendShapes_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated float faceBlendShapes = 3;</code>
     * @param index The index to set the value at.
     * @param value The faceBlendShapes to set.
     */
    private void setFaceBlendShapes(
        int index, float value) {
      ensureFaceBlendShapesIsMutable();
      faceBlendShapes_.setFloat(index, value);
    }
    /**
     * <code>repeated float faceBlendShapes = 3;</code>
     * @param value The faceBlendShapes to add.
     */
    private void addFaceBlendShapes(float value) {
      ensureFaceBlendShapesIsMutable();
      faceBlendShapes_.addFloat(value);
    }
    /**
     * <code>repeated float faceBlendShapes = 3;</code>
     * @param values The faceBlendShapes to add.
     */
    private void addAllFaceBlendShapes(
        java.lang.Iterable<? extends java.lang.Float> values) {
      ensureFaceBlendShapesIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, faceBlendShapes_);
    }
    /**
     * <code>repeated float faceBlendShapes = 3;</code>
     */
    private void clearFaceBlendShapes() {
      faceBlendShapes_ = emptyFloatList();
    }

    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code MediaPipeUpdate}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate, Builder> implements
        // @@protoc_insertion_point(builder_implements:MediaPipeUpdate)
        com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdateOrBuilder {
      // Construct using com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>repeated float faceLandmarks = 2;</code>
       * @return A list containing the faceLandmarks.
       */
      @java.lang.Override
      public java.util.List<java.lang.Float>
          getFaceLandmarksList() {
        return java.util.Collections.unmodifiableList(
            instance.getFaceLandmarksList());
      }
      /**
       * <code>repeated float faceLandmarks = 2;</code>
       * @return The count of faceLandmarks.
       */
      @java.lang.Override
      public int getFaceLandmarksCount() {
        return instance.getFaceLandmarksCount();
      }
      /**
       * <code>repeated float faceLandmarks = 2;</code>
       * @param index The index of the element to return.
       * @return The faceLandmarks at the given index.
       */
      @java.lang.Override
      public float getFaceLandmarks(int index) {
        return instance.getFaceLandmarks(index);
      }
      /**
       * <code>repeated float faceLandmarks = 2;</code>
       * @param index The index to set the value at.
       * @param value The faceLandmarks to set.
       * @return This builder for chaining.
       */
      public Builder setFaceLandmarks(
          int index, float value) {
        copyOnWrite();
        instance.setFaceLandmarks(index, value);
        return this;
      }
      /**
       * <code>repeated float faceLandmarks = 2;</code>
       * @param value The faceLandmarks to add.
       * @return This builder for chaining.
       */
      public Builder addFaceLandmarks(float value) {
        copyOnWrite();
        instance.addFaceLandmarks(value);
        return this;
      }
      /**
       * <code>repeated float faceLandmarks = 2;</code>
       * @param values The faceLandmarks to add.
       * @return This builder for chaining.
       */
      public Builder addAllFaceLandmarks(
          java.lang.Iterable<? extends java.lang.Float> values) {
        copyOnWrite();
        instance.addAllFaceLandmarks(values);
        return this;
      }
      /**
       * <code>repeated float faceLandmarks = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearFaceLandmarks() {
        copyOnWrite();
        instance.clearFaceLandmarks();
        return this;
      }

      /**
       * <code>repeated float faceBlendShapes = 3;</code>
       * @return A list containing the faceBlendShapes.
       */
      @java.lang.Override
      public java.util.List<java.lang.Float>
          getFaceBlendShapesList() {
        return java.util.Collections.unmodifiableList(
            instance.getFaceBlendShapesList());
      }
      /**
       * <code>repeated float faceBlendShapes = 3;</code>
       * @return The count of faceBlendShapes.
       */
      @java.lang.Override
      public int getFaceBlendShapesCount() {
        return instance.getFaceBlendShapesCount();
      }
      /**
       * <code>repeated float faceBlendShapes = 3;</code>
       * @param index The index of the element to return.
       * @return The faceBlendShapes at the given index.
       */
      @java.lang.Override
      public float getFaceBlendShapes(int index) {
        return instance.getFaceBlendShapes(index);
      }
      /**
       * <code>repeated float faceBlendShapes = 3;</code>
       * @param index The index to set the value at.
       * @param value The faceBlendShapes to set.
       * @return This builder for chaining.
       */
      public Builder setFaceBlendShapes(
          int index, float value) {
        copyOnWrite();
        instance.setFaceBlendShapes(index, value);
        return this;
      }
      /**
       * <code>repeated float faceBlendShapes = 3;</code>
       * @param value The faceBlendShapes to add.
       * @return This builder for chaining.
       */
      public Builder addFaceBlendShapes(float value) {
        copyOnWrite();
        instance.addFaceBlendShapes(value);
        return this;
      }
      /**
       * <code>repeated float faceBlendShapes = 3;</code>
       * @param values The faceBlendShapes to add.
       * @return This builder for chaining.
       */
      public Builder addAllFaceBlendShapes(
          java.lang.Iterable<? extends java.lang.Float> values) {
        copyOnWrite();
        instance.addAllFaceBlendShapes(values);
        return this;
      }
      /**
       * <code>repeated float faceBlendShapes = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearFaceBlendShapes() {
        copyOnWrite();
        instance.clearFaceBlendShapes();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:MediaPipeUpdate)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "faceLandmarks_",
              "faceBlendShapes_",
            };
            java.lang.String info =
                "\u0000\u0002\u0000\u0000\u0002\u0003\u0002\u0000\u0002\u0000\u0002$\u0003$";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate> parser = PARSER;
          if (parser == null) {
            synchronized (com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      }
      throw null;
    }


    // @@protoc_insertion_point(class_scope:MediaPipeUpdate)
    private static final com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate DEFAULT_INSTANCE;
    static {
      MediaPipeUpdate defaultInstance = new MediaPipeUpdate();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        MediaPipeUpdate.class, defaultInstance);
    }

    public static com.welnevia.proto.MediaPipeUpdateOuterClass.MediaPipeUpdate getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<MediaPipeUpdate> PARSER;

    public static com.google.protobuf.Parser<MediaPipeUpdate> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface MediaPipeUpdateOrBuilder extends
      // @@protoc_insertion_point(interface_extends:MediaPipeUpdate)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>repeated float faceLandmarks = 2;</code>
     * @return A list containing the faceLandmarks.
     */
    java.util.List<java.lang.Float> getFaceLandmarksList();
    /**
     * <code>repeated float faceLandmarks = 2;</code>
     * @return The count of faceLandmarks.
     */
    int getFaceLandmarksCount();
    /**
     * <code>repeated float faceLandmarks = 2;</code>
     * @param index The index of the element to return.
     * @return The faceLandmarks at the given index.
     */
    float getFaceLandmarks(int index);

    /**
     * <code>repeated float faceBlendShapes = 3;</code>
     * @return A list containing the faceBlendShapes.
     */
    java.util.List<java.lang.Float> getFaceBlendShapesList();
    /**
     * <code>repeated float faceBlendShapes = 3;</code>
     * @return The count of faceBlendShapes.
     */
    int getFaceBlendShapesCount();
    /**
     * <code>repeated float faceBlendShapes = 3;</code>
     * @param index The index of the element to return.
     * @return The faceBlendShapes at the given index.
     */
    float getFaceBlendShapes(int index);
  }
}
