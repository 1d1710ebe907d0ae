package com.zenmebex.internal

// Sections of [EnvironmentReport] (a Gson model) that no other file holds; nothing reads a member of them.

internal class SoftwareInfo

internal class DeviceInfo

/** The report's display section ("display_info"). */
internal class OzUploadResult

internal class BatteryInfo

internal class CameraInfo

internal class GsCheck

internal class PerformanceTests

internal class DeviceSensor
