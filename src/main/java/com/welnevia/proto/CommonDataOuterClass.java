package com.welnevia.proto;

public final class CommonDataOuterClass {
  private CommonDataOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf type {@code CommonData}
   */
  public static final class CommonData extends
      com.google.protobuf.GeneratedMessageLite<
          CommonData, CommonData.Builder> implements
      // @@protoc_insertion_point(message_implements:CommonData)
      CommonDataOrBuilder {
    private CommonData() {
      arg1_ = "";
      arg2_ = "";
      arg3_ = "";
      arg4_ = "";
      arg5_ = "";
    }
    public static final int ARG1_FIELD_NUMBER = 1;
    private java.lang.String arg1_;
    /**
     * <code>string arg1 = 1;</code>
     * @return The arg1.
     */
    @java.lang.Override
    public java.lang.String getArg1() {
      return arg1_;
    }
    /**
     * <code>string arg1 = 1;</code>
     * @return The bytes for arg1.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getArg1Bytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(arg1_);
    }
    /**
     * <code>string arg1 = 1;</code>
     * @param value The arg1 to set.
     */
    private void setArg1(
        java.lang.String value) {
      value.getClass(); // rejects null
  
      arg1_ = value;
    }
    /**
     * <code>string arg1 = 1;</code>
     */
    private void clearArg1() {
      
      arg1_ = getDefaultInstance().getArg1();
    }
    /**
     * <code>string arg1 = 1;</code>
     * @param value The bytes for arg1 to set.
     */
    private void setArg1Bytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      arg1_ = value.toStringUtf8();
      
    }

    public static final int ARG2_FIELD_NUMBER = 2;
    private java.lang.String arg2_;
    /**
     * <code>string arg2 = 2;</code>
     * @return The arg2.
     */
    @java.lang.Override
    public java.lang.String getArg2() {
      return arg2_;
    }
    /**
     * <code>string arg2 = 2;</code>
     * @return The bytes for arg2.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getArg2Bytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(arg2_);
    }
    /**
     * <code>string arg2 = 2;</code>
     * @param value The arg2 to set.
     */
    private void setArg2(
        java.lang.String value) {
      value.getClass(); // rejects null
  
      arg2_ = value;
    }
    /**
     * <code>string arg2 = 2;</code>
     */
    private void clearArg2() {
      
      arg2_ = getDefaultInstance().getArg2();
    }
    /**
     * <code>string arg2 = 2;</code>
     * @param value The bytes for arg2 to set.
     */
    private void setArg2Bytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      arg2_ = value.toStringUtf8();
      
    }

    public static final int ARG3_FIELD_NUMBER = 3;
    private java.lang.String arg3_;
    /**
     * <code>string arg3 = 3;</code>
     * @return The arg3.
     */
    @java.lang.Override
    public java.lang.String getArg3() {
      return arg3_;
    }
    /**
     * <code>string arg3 = 3;</code>
     * @return The bytes for arg3.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getArg3Bytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(arg3_);
    }
    /**
     * <code>string arg3 = 3;</code>
     * @param value The arg3 to set.
     */
    private void setArg3(
        java.lang.String value) {
      value.getClass(); // rejects null
  
      arg3_ = value;
    }
    /**
     * <code>string arg3 = 3;</code>
     */
    private void clearArg3() {
      
      arg3_ = getDefaultInstance().getArg3();
    }
    /**
     * <code>string arg3 = 3;</code>
     * @param value The bytes for arg3 to set.
     */
    private void setArg3Bytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      arg3_ = value.toStringUtf8();
      
    }

    public static final int ARG4_FIELD_NUMBER = 4;
    private java.lang.String arg4_;
    /**
     * <code>string arg4 = 4;</code>
     * @return The arg4.
     */
    @java.lang.Override
    public java.lang.String getArg4() {
      return arg4_;
    }
    /**
     * <code>string arg4 = 4;</code>
     * @return The bytes for arg4.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getArg4Bytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(arg4_);
    }
    /**
     * <code>string arg4 = 4;</code>
     * @param value The arg4 to set.
     */
    private void setArg4(
        java.lang.String value) {
      value.getClass(); // rejects null
  
      arg4_ = value;
    }
    /**
     * <code>string arg4 = 4;</code>
     */
    private void clearArg4() {
      
      arg4_ = getDefaultInstance().getArg4();
    }
    /**
     * <code>string arg4 = 4;</code>
     * @param value The bytes for arg4 to set.
     */
    private void setArg4Bytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      arg4_ = value.toStringUtf8();
      
    }

    public static final int ARG5_FIELD_NUMBER = 5;
    private java.lang.String arg5_;
    /**
     * <code>string arg5 = 5;</code>
     * @return The arg5.
     */
    @java.lang.Override
    public java.lang.String getArg5() {
      return arg5_;
    }
    /**
     * <code>string arg5 = 5;</code>
     * @return The bytes for arg5.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getArg5Bytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(arg5_);
    }
    /**
     * <code>string arg5 = 5;</code>
     * @param value The arg5 to set.
     */
    private void setArg5(
        java.lang.String value) {
      value.getClass(); // rejects null
  
      arg5_ = value;
    }
    /**
     * <code>string arg5 = 5;</code>
     */
    private void clearArg5() {
      
      arg5_ = getDefaultInstance().getArg5();
    }
    /**
     * <code>string arg5 = 5;</code>
     * @param value The bytes for arg5 to set.
     */
    private void setArg5Bytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      arg5_ = value.toStringUtf8();
      
    }

    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.welnevia.proto.CommonDataOuterClass.CommonData parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(com.welnevia.proto.CommonDataOuterClass.CommonData prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code CommonData}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.welnevia.proto.CommonDataOuterClass.CommonData, Builder> implements
        // @@protoc_insertion_point(builder_implements:CommonData)
        com.welnevia.proto.CommonDataOuterClass.CommonDataOrBuilder {
      // Construct using com.welnevia.proto.CommonDataOuterClass.CommonData.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>string arg1 = 1;</code>
       * @return The arg1.
       */
      @java.lang.Override
      public java.lang.String getArg1() {
        return instance.getArg1();
      }
      /**
       * <code>string arg1 = 1;</code>
       * @return The bytes for arg1.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getArg1Bytes() {
        return instance.getArg1Bytes();
      }
      /**
       * <code>string arg1 = 1;</code>
       * @param value The arg1 to set.
       * @return This builder for chaining.
       */
      public Builder setArg1(
          java.lang.String value) {
        copyOnWrite();
        instance.setArg1(value);
        return this;
      }
      /**
       * <code>string arg1 = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearArg1() {
        copyOnWrite();
        instance.clearArg1();
        return this;
      }
      /**
       * <code>string arg1 = 1;</code>
       * @param value The bytes for arg1 to set.
       * @return This builder for chaining.
       */
      public Builder setArg1Bytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setArg1Bytes(value);
        return this;
      }

      /**
       * <code>string arg2 = 2;</code>
       * @return The arg2.
       */
      @java.lang.Override
      public java.lang.String getArg2() {
        return instance.getArg2();
      }
      /**
       * <code>string arg2 = 2;</code>
       * @return The bytes for arg2.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getArg2Bytes() {
        return instance.getArg2Bytes();
      }
      /**
       * <code>string arg2 = 2;</code>
       * @param value The arg2 to set.
       * @return This builder for chaining.
       */
      public Builder setArg2(
          java.lang.String value) {
        copyOnWrite();
        instance.setArg2(value);
        return this;
      }
      /**
       * <code>string arg2 = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearArg2() {
        copyOnWrite();
        instance.clearArg2();
        return this;
      }
      /**
       * <code>string arg2 = 2;</code>
       * @param value The bytes for arg2 to set.
       * @return This builder for chaining.
       */
      public Builder setArg2Bytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setArg2Bytes(value);
        return this;
      }

      /**
       * <code>string arg3 = 3;</code>
       * @return The arg3.
       */
      @java.lang.Override
      public java.lang.String getArg3() {
        return instance.getArg3();
      }
      /**
       * <code>string arg3 = 3;</code>
       * @return The bytes for arg3.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getArg3Bytes() {
        return instance.getArg3Bytes();
      }
      /**
       * <code>string arg3 = 3;</code>
       * @param value The arg3 to set.
       * @return This builder for chaining.
       */
      public Builder setArg3(
          java.lang.String value) {
        copyOnWrite();
        instance.setArg3(value);
        return this;
      }
      /**
       * <code>string arg3 = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearArg3() {
        copyOnWrite();
        instance.clearArg3();
        return this;
      }
      /**
       * <code>string arg3 = 3;</code>
       * @param value The bytes for arg3 to set.
       * @return This builder for chaining.
       */
      public Builder setArg3Bytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setArg3Bytes(value);
        return this;
      }

      /**
       * <code>string arg4 = 4;</code>
       * @return The arg4.
       */
      @java.lang.Override
      public java.lang.String getArg4() {
        return instance.getArg4();
      }
      /**
       * <code>string arg4 = 4;</code>
       * @return The bytes for arg4.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getArg4Bytes() {
        return instance.getArg4Bytes();
      }
      /**
       * <code>string arg4 = 4;</code>
       * @param value The arg4 to set.
       * @return This builder for chaining.
       */
      public Builder setArg4(
          java.lang.String value) {
        copyOnWrite();
        instance.setArg4(value);
        return this;
      }
      /**
       * <code>string arg4 = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearArg4() {
        copyOnWrite();
        instance.clearArg4();
        return this;
      }
      /**
       * <code>string arg4 = 4;</code>
       * @param value The bytes for arg4 to set.
       * @return This builder for chaining.
       */
      public Builder setArg4Bytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setArg4Bytes(value);
        return this;
      }

      /**
       * <code>string arg5 = 5;</code>
       * @return The arg5.
       */
      @java.lang.Override
      public java.lang.String getArg5() {
        return instance.getArg5();
      }
      /**
       * <code>string arg5 = 5;</code>
       * @return The bytes for arg5.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getArg5Bytes() {
        return instance.getArg5Bytes();
      }
      /**
       * <code>string arg5 = 5;</code>
       * @param value The arg5 to set.
       * @return This builder for chaining.
       */
      public Builder setArg5(
          java.lang.String value) {
        copyOnWrite();
        instance.setArg5(value);
        return this;
      }
      /**
       * <code>string arg5 = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearArg5() {
        copyOnWrite();
        instance.clearArg5();
        return this;
      }
      /**
       * <code>string arg5 = 5;</code>
       * @param value The bytes for arg5 to set.
       * @return This builder for chaining.
       */
      public Builder setArg5Bytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setArg5Bytes(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:CommonData)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.welnevia.proto.CommonDataOuterClass.CommonData();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "arg1_",
              "arg2_",
              "arg3_",
              "arg4_",
              "arg5_",
            };
            java.lang.String info =
                "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002" +
                "\u0208\u0003\u0208\u0004\u0208\u0005\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.welnevia.proto.CommonDataOuterClass.CommonData> parser = PARSER;
          if (parser == null) {
            synchronized (com.welnevia.proto.CommonDataOuterClass.CommonData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.welnevia.proto.CommonDataOuterClass.CommonData>(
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


    // @@protoc_insertion_point(class_scope:CommonData)
    private static final com.welnevia.proto.CommonDataOuterClass.CommonData DEFAULT_INSTANCE;
    static {
      CommonData defaultInstance = new CommonData();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        CommonData.class, defaultInstance);
    }

    public static com.welnevia.proto.CommonDataOuterClass.CommonData getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<CommonData> PARSER;

    public static com.google.protobuf.Parser<CommonData> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface CommonDataOrBuilder extends
      // @@protoc_insertion_point(interface_extends:CommonData)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string arg1 = 1;</code>
     * @return The arg1.
     */
    java.lang.String getArg1();
    /**
     * <code>string arg1 = 1;</code>
     * @return The bytes for arg1.
     */
    com.google.protobuf.ByteString
        getArg1Bytes();

    /**
     * <code>string arg2 = 2;</code>
     * @return The arg2.
     */
    java.lang.String getArg2();
    /**
     * <code>string arg2 = 2;</code>
     * @return The bytes for arg2.
     */
    com.google.protobuf.ByteString
        getArg2Bytes();

    /**
     * <code>string arg3 = 3;</code>
     * @return The arg3.
     */
    java.lang.String getArg3();
    /**
     * <code>string arg3 = 3;</code>
     * @return The bytes for arg3.
     */
    com.google.protobuf.ByteString
        getArg3Bytes();

    /**
     * <code>string arg4 = 4;</code>
     * @return The arg4.
     */
    java.lang.String getArg4();
    /**
     * <code>string arg4 = 4;</code>
     * @return The bytes for arg4.
     */
    com.google.protobuf.ByteString
        getArg4Bytes();

    /**
     * <code>string arg5 = 5;</code>
     * @return The arg5.
     */
    java.lang.String getArg5();
    /**
     * <code>string arg5 = 5;</code>
     * @return The bytes for arg5.
     */
    com.google.protobuf.ByteString
        getArg5Bytes();
  }
}
